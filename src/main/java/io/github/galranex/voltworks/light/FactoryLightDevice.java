package io.github.galranex.voltworks.light;

import com.george_vi.electroenergetics.devices.device.DevicesSavedData;
import com.george_vi.electroenergetics.devices.device.SimulatedDeviceType;
import com.george_vi.electroenergetics.foundation.device.SimpleElectricalDevice;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;
import com.george_vi.electroenergetics.simulation.BridgeCollector;
import com.george_vi.electroenergetics.simulation.SimulationResults;
import com.george_vi.electroenergetics.simulation.electrical_properties.ElectricalProperties;

import io.github.galranex.voltworks.VoltageGuard;
import io.github.galranex.voltworks.circuits.Thermal;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A temperature-sensitive conductor: the filament's resistance follows how hot
 * the filament is. Cold it passes current freely and draws hard; hot it chokes.
 */
public class FactoryLightDevice extends SimpleElectricalDevice {

    /** Resistance when cold and when fully glowing. */
    public static final double R_COLD = 15.0;
    public static final double R_HOT = 100.0;

    /** At this temperature the filament reaches {@code R_HOT}. */
    public static final float T_GLOW = 1200.0F;

    /** Above this the filament burns out. */
    public static final float T_OVERHEAT = 1850.0F;

    /** J/K. Sets how fast it heats. */
    public static final float THERMAL_MASS = 0.04F;

    /** Rated power of the filament. */
    public static final float RATED_POWER = 20.25F;

    /** W/K to the room temperature around the block. */
    private static final float DISSIPATION = 0.013728813F;

    // temperatures at which the glow steps up one level
    private static final float[] LEVELS = {600.0F, 1200.0F, 1400.0F};

    /** Re-project the glow this often even when the level is unchanged. */
    private static final int GLOW_REFRESH_TICKS = 20;

    /** Current filament temperature; NaN until seeded by the first tick or a load. */
    private volatile float temperature = Float.NaN;

    /** Last tick's temperature, read in {@link #thermalTick} to decide whether it is still climbing. */
    private float prevTemperature;

    /** Rising ticks counted over the limit before the filament goes. */
    private int overheatTicks;

    /** Set once the explosion is queued, so it is queued once. */
    private boolean exploded;

    /** Ticks since the glow was last projected, for the periodic refresh. */
    private int glowTicks;

    public FactoryLightDevice(Level level, BlockPos pos, DevicesSavedData savedData, SimulatedDeviceType<?> type) {
        super(level, pos, savedData, type);
    }

    /** Filament temperature; the ambient temperature stands in before it has been seeded. */
    public float temperature() {
        return Float.isFinite(temperature) ? temperature : Thermal.getAmbientTemperature(level, pos);
    }

    /**
     * Resistance from how hot the filament is: {@code R_COLD} at ambient,
     * a linear climb to {@code R_HOT} at {@code T_GLOW} and beyond.
     */
    private double resistance() {
        float amb = Thermal.getAmbientTemperature(level, pos);
        double f = (temperature() - amb) / (T_GLOW - amb);
        f = Math.max(0.0, Math.min(1.0, f));

        return R_COLD + (R_HOT - R_COLD) * f;
    }

    @Override
    public void preTick(BridgeCollector bridges) {
        // The section's own resistor is added before the neighbour checks, so it is always present
        // even when the bridge is not.
        bridges.builder(pos).resistor(0, 1, resistance());

        // Bridge to the next section of the run on the positive side
        if (!level.isLoaded(pos)) return;
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof FactoryLightBlock)) return;
        BlockPos next = pos.relative(Direction.get(Direction.AxisDirection.POSITIVE, state.getValue(FactoryLightBlock.AXIS)));
        if (!level.isLoaded(next)) return;
        BlockState nextSection = level.getBlockState(next);
        if (!(nextSection.getBlock() instanceof FactoryLightBlock)
                || nextSection.getValue(FactoryLightBlock.AXIS) != state.getValue(FactoryLightBlock.AXIS)) return;

        // Joins this section's positive-end node to the next section's negative-end node,
        // whichever ids FLIP gives them.
        bridges.bridge(
                new InWorldNode(state.getValue(FactoryLightBlock.FLIP) ? 1 : 0, pos),
                new InWorldNode(nextSection.getValue(FactoryLightBlock.FLIP) ? 0 : 1, next),
                ElectricalProperties.resistor(0.01)
        );
    }

    @Override
    public void postTick(SimulationResults results) {
        double power = VoltageGuard.powerFromSq(results.getVoltageAtSqr(pos, 0, 1), resistance());
        // Non-finite power counts as zero, so NaN never reaches the temperature.
        if (!Double.isFinite(power)) power = 0.0;

        thermalTick(power);

        // The glow level follows the temperature
        int lvl = 0;
        float t = temperature();
        // Each threshold reached adds a level, so 1300 gives level 2.
        for (float th : LEVELS) if (t >= th) lvl++;
        setPower(lvl);
    }

    /**
     * Sets the block's power level on the server thread, projecting the glow when it
     * changes and every {@link #GLOW_REFRESH_TICKS} ticks.
     */
    private void setPower(int target) {
        MinecraftServer server = level.getServer();
        if (server == null) return;

        // The counter runs on the simulation thread, outside the queued task.
        boolean refresh = ++glowTicks >= GLOW_REFRESH_TICKS;
        if (refresh) glowTicks = 0;

        server.execute(() -> {
            // Checked again on the server thread, since the block may have changed since this was
            // queued.
            if (!level.isLoaded(pos)) return;
            BlockState s = level.getBlockState(pos);
            if (!(s.getBlock() instanceof FactoryLightBlock)) return;

            boolean changed = s.getValue(FactoryLightBlock.POWER) != target;
            // Flag 3 notifies neighbours and sends the change to clients.
            if (changed) level.setBlock(pos, s.setValue(FactoryLightBlock.POWER, target), Block.UPDATE_ALL);
            if (changed || refresh) FactoryLightGlowBlock.project(level, pos, target);
        });
    }

    private void thermalTick(double power) {
        float ambient = Thermal.getAmbientTemperature(level, pos);

        // Seed at ambient when unset or invalid
        if (!Float.isFinite(temperature) || temperature < Thermal.ABSOLUTE_ZERO) {
            temperature = ambient;
            prevTemperature = ambient;
        }
        // Once the explosion is queued, the temperature stops changing.
        if (exploded) return;

        // Heat in from the power, then cooling toward ambient
        float temp = temperature;
        // Each tick is a twentieth of a second, so every watt adds 1.25 degrees; rated power adds
        // about 25.3 per tick.
        temp += (float) (power / 20.0 / THERMAL_MASS);
        // At rated power, steady state is 20.25 / 0.013728813 = 1475 degrees above ambient.
        float dissipated = DISSIPATION * (temp - ambient);
        temp -= dissipated / 20.0F / THERMAL_MASS;
        if (dissipated > 0.0F && temp < ambient) temp = ambient; // it cools, it can't cool below the room temperature
        if (!Float.isFinite(temp)) temp = ambient;

        float delta = temp - prevTemperature;
        prevTemperature = temp;
        temperature = temp;

        // Burning out and smoke happen only in a server level when Thermal allows overheating.
        if (!(level instanceof ServerLevel server) || !Thermal.shouldOverheat()) return;

        // Burn out once the filament is over the limit and still on the way up
        if (temp >= T_OVERHEAT) {
            if (delta > 0.0F) {
                // Fires on the third rising tick over the limit. The count resets only on a tick
                // over the limit that is not rising, not when the filament drops below it.
                if (overheatTicks++ >= 2) {
                    exploded = true;
                    BlockPos at = pos;
                    server.getServer().execute(() -> {
                        if (server.getBlockState(at).getBlock() instanceof FactoryLightBlock) {
                            // The block is destroyed without drops, then a power-1 explosion
                            // follows, but only if the light is still there.
                            server.destroyBlock(at, false);
                            server.explode(null, at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5, 1.0F, false, Level.ExplosionInteraction.BLOCK);
                        }
                    });
                    return;
                }
            } else {
                // No longer rising: reset the count and cap the temperature.
                overheatTicks = 0;
                if (temp > 1860.0F) this.temperature = 1860.0F;
            }
        }

        // Smoke when close to burning out, more often the hotter it gets. The random draw and
        // the particles run on the server thread.
        if (temp >= 1550.0F) {
            float hot = temp;
            server.getServer().execute(() -> {
                // Chance per tick is (t - 1450) / 400: 25% at 1550, certain from 1850.
                if (level.random.nextFloat() < (hot - T_OVERHEAT + 400F) / 400F) {
                    server.sendParticles(ParticleTypes.SMOKE,
                            pos.getX() + level.random.nextDouble(), pos.getY() + 0.5, pos.getZ() + level.random.nextDouble(),
                            1, 0.0, 0.05, 0.0, 0.01);
                }
            });
        }
    }

    @Override
    public boolean shouldRemove(BlockState oldState, BlockState newState) {
        // The device survives state changes of the light itself, such as POWER or PART.
        return !(newState.getBlock() instanceof FactoryLightBlock);
    }

    /** Restores the filament temperature saved by {@link #write}. */
    @Override
    public void read(CompoundTag tag) {
        // Both are set so the first tick after loading measures its rise from the saved value.
        if (tag.contains("Temperature")) temperature = prevTemperature = tag.getFloat("Temperature");
    }

    @Override
    public void write(CompoundTag tag) {
        // An unseeded NaN is not written, so the device loads unseeded and seeds at ambient.
        if (Float.isFinite(temperature)) tag.putFloat("Temperature", temperature);
    }
}
