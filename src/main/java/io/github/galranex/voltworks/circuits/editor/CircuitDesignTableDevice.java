/*
 * Models the table as a 480-ohm resistor between its two nodes in the electrical simulation and
 * heats it with the power it draws. On each simulation tick, preTick adds the resistor bridge,
 * then postTick computes power from the solved voltage and runs the thermal step. The thermal step
 * adds heat, sheds heat in proportion to the excess over ambient, and can queue an explosion on
 * the server thread. Temperature survives saves through read and write.
 */
package io.github.galranex.voltworks.circuits.editor;

import com.george_vi.electroenergetics.devices.device.DevicesSavedData;
import com.george_vi.electroenergetics.devices.device.SimulatedDeviceType;
import com.george_vi.electroenergetics.foundation.device.SimpleElectricalDevice;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;
import com.george_vi.electroenergetics.simulation.BridgeCollector;
import com.george_vi.electroenergetics.simulation.SimulationResults;
import com.george_vi.electroenergetics.simulation.electrical_properties.ElectricalProperties;

import io.github.galranex.voltworks.circuits.Thermal;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class CircuitDesignTableDevice extends SimpleElectricalDevice {
    public static final double RESISTANCE = 480.0;
    public static final float REQUIRED_POWER = 30.0F;
    public static final float THERMAL_MASS = 0.5F;
    public static final float MAX_POWER = 50.0F;
    public static final float OVERHEAT_TEMPERATURE = 175.0F;
    private static final float DISSIPATION = Thermal.dissipationFactor(MAX_POWER, 150.0F);

    /**
     * Volatile so a read from any thread sees the last value stored by postTick.
     */
    private volatile double power;
    /**
     * NaN means no temperature yet, and temperature() then reports ambient; the first thermal tick
     * or a loaded tag replaces it.
     */
    private float temperature = Float.NaN;
    private float prevTemperature;
    private int overheatTicks;
    private boolean exploded;

    public CircuitDesignTableDevice(Level level, BlockPos pos, DevicesSavedData deviceSD, SimulatedDeviceType<?> type) {
        super(level, pos, deviceSD, type);
    }

    public double power() {
        return this.power;
    }

    @Override
    public void preTick(BridgeCollector bridges) {
        bridges.bridge(new InWorldNode(0, this.pos), new InWorldNode(1, this.pos), ElectricalProperties.resistor(RESISTANCE));
    }

    @Override
    public void postTick(SimulationResults results) {
        // P = V²/R: 120 V across the nodes gives 14400 / 480 = 30 W, exactly REQUIRED_POWER.
        this.power = results.getVoltageAtSqr(this.pos, 0, 1) / RESISTANCE;
        this.thermalTick();
    }

    public float temperature() {
        return Float.isFinite(this.temperature) ? this.temperature : Thermal.getAmbientTemperature(this.level, this.pos);
    }

    private void thermalTick() {
        float ambient = Thermal.getAmbientTemperature(this.level, this.pos);
        // Resets on the first tick, while still NaN, and on values below absolute zero.
        if (!Float.isFinite(this.temperature) || this.temperature < Thermal.ABSOLUTE_ZERO) {
            this.temperature = ambient;
            this.prevTemperature = ambient;
        }

        // After exploding, the table only tracks ambient, so a second explosion is never queued.
        if (!Thermal.shouldOverheat() || this.exploded) {
            this.temperature = ambient;
            return;
        }

        if (Double.isFinite(this.power)) {
            // Spreads the power over 20 ticks per second: 30 W adds 30 / 20 / 0.5 = 3 degrees per
            // tick.
            this.temperature += (float)(this.power / 20.0 / THERMAL_MASS);
        }

        float dissipated = DISSIPATION * (this.temperature - ambient);
        this.temperature -= dissipated / 20.0F / THERMAL_MASS;
        // Stops cooling from overshooting below ambient in a single step.
        if (dissipated > 0.0F && this.temperature < ambient) {
            this.temperature = ambient;
        }
        if (!Float.isFinite(this.temperature)) {
            this.temperature = ambient;
            this.prevTemperature = ambient;
        }

        float delta = this.temperature - this.prevTemperature;
        this.prevTemperature = this.temperature;
        if (this.level instanceof ServerLevel server) {
            if (this.temperature >= OVERHEAT_TEMPERATURE) {
                // The post-increment counts 0, 1 and 2, so the third rising tick at or above 175
                // explodes. Only a non-rising tick at that temperature clears the counter.
                if (delta > 0.0F && this.overheatTicks++ >= 2) {
                    this.exploded = true;
                    BlockPos at = this.pos;
                    // The explosion is queued as a server task. The block check skips it if the
                    // table has already been replaced by then.
                    server.getServer().execute(() -> {
                        if (!(server.getBlockState(at).getBlock() instanceof CircuitDesignTableBlock)) {
                            return;
                        }
                        server.destroyBlock(at, false);
                        server.explode(null, at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5, 1.0F, false, Level.ExplosionInteraction.BLOCK);
                    });
                    return;
                }
                if (delta <= 0.0F) {
                    this.overheatTicks = 0;
                    // A table that has stopped heating is held at no more than 185 degrees.
                    if (this.temperature > OVERHEAT_TEMPERATURE + 10.0F) {
                        this.temperature = OVERHEAT_TEMPERATURE + 10.0F;
                    }
                }
            }

            if (this.temperature >= 125.0F) {
                // chance = (T − 75) / 100, which gives 0.5 at 125 and 1.0 at 175, so smoke becomes
                // certain at the overheat point.
                float chance = (this.temperature - OVERHEAT_TEMPERATURE + 100.0F) / 100.0F;
                if (this.level.random.nextFloat() < chance) {
                    server.sendParticles(ParticleTypes.SMOKE, this.pos.getX() + this.level.random.nextDouble(), this.pos.getY() + 1.0, this.pos.getZ() + this.level.random.nextDouble(), 1, 0.0, 0.05, 0.0, 0.01);
                }
            }
        }
    }

    public boolean shouldRemove(BlockState oldState, BlockState newState) {
        // The device is kept while the new state is still a table, for example when only a
        // property changes.
        return !(newState.getBlock() instanceof CircuitDesignTableBlock);
    }

    public void read(CompoundTag tag) {
        if (tag.contains("Temperature")) {
            // Setting both values equal makes the first delta after loading zero, so the load
            // cannot count as heating.
            this.prevTemperature = tag.getFloat("Temperature");
            this.temperature = this.prevTemperature;
        }
    }

    public void write(CompoundTag tag) {
        // An unset (NaN) temperature is not written, so it stays unset after reloading.
        if (Float.isFinite(this.temperature)) {
            tag.putFloat("Temperature", this.temperature);
        }
    }
}
