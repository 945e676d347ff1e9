package io.github.galranex.voltworks.solar;

import com.george_vi.electroenergetics.devices.device.DevicesSavedData;
import com.george_vi.electroenergetics.devices.device.SimulatedDeviceType;
import com.george_vi.electroenergetics.foundation.device.SimpleElectricalDevice;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;
import com.george_vi.electroenergetics.simulation.BridgeCollector;
import com.george_vi.electroenergetics.simulation.SimulationResults;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * A solar source. Each tick it linearises the panel's I–V curve around last tick's terminal
 * voltage, using the irradiance and cell temperature resolved from its surroundings, and adds
 * the result as a voltage source with series resistance between its two nodes.
 */
public class SolarPanelDevice extends SimpleElectricalDevice {

    /** The terminal voltage from last tick; the operating point for this tick's linearisation. Not persisted. */
    private double lastVoltage;

    /** Cached shading (0..1) and roof-cover — both expensive ray-casts, so refreshed sparsely and reused. */
    private int rayDelay;
    private float sunVisibility = 1f;
    private boolean skyVisible = true;
    /** Ambient air temperature, biome-derived; sampled once. */
    private double ambient = Double.NaN;
    /** Last computed plane-of-array irradiance (W/m²). */
    public double irradiance;

    public SolarPanelDevice(Level level, BlockPos pos, DevicesSavedData devicesSavedData, SimulatedDeviceType<?> deviceSettings) {
        super(level, pos, devicesSavedData, deviceSettings);
    }

    /** Irradiance on the panel's face: sun cosine × clear-sky × clouds × shading, plus diffuse + reflected when sky-visible, with a small altitude boost. */
    private double computeIrradiance(BlockState state) {
        double m = SolarPhysics.airMass(level);
        // With the sun at or below the horizon there is no light, and the shading ray-casts are
        // not refreshed either.
        if (m == Double.POSITIVE_INFINITY) return 0;
        double cloudFactor = 1 - SolarPhysics.cloudCover(level);
        // Clear-sky attenuation. At air mass 1 this gives 1361·0.7 ≈ 952.7 W/m².
        double direct = SolarPhysics.SOLAR_CONSTANT * Math.pow(0.7, Math.pow(m, 0.678));
        // Adds four percent per 250 blocks above y = 70 and takes it away below, never exceeding
        // the solar constant. At y = 320 the factor is 1.04.
        direct = Math.min(SolarPhysics.SOLAR_CONSTANT, direct * (1 + 0.04f * ((pos.getY() - 70) / 250f)));

        double angle = level.getSunAngle(0);
        // The sun moves in the x–y plane, and sunVisibility traces along this same vector.
        Vec3 sun = new Vec3(-Math.sin(angle), Math.cos(angle), 0);
        if (sun.y <= 0) return 0;

        // Ray-casts rerun every 10 to 50 ticks; the random spread keeps many panels from tracing
        // on the same tick.
        if (rayDelay-- <= 0) {
            sunVisibility = SolarPhysics.sunVisibility(level, pos);
            skyVisible = SolarPhysics.skyVisible(level, pos);
            rayDelay = 10 + level.random.nextInt(41);
        }
        // The collecting face is opposite FACING, so the default DOWN facing collects from above.
        Vec3i nv = state.getValue(SolarPanelBlock.FACING).getOpposite().getNormal();
        Vec3 normal = new Vec3(nv.getX(), nv.getY(), nv.getZ());

        // This is zero when the sun is behind the collecting face.
        double beam = direct * sunVisibility * cloudFactor * Math.max(0, sun.dot(normal));
        double diffuse = 0, reflected = 0;
        if (skyVisible) {
            diffuse = SolarPhysics.DIFFUSE_FRAC * sun.y * direct * cloudFactor;
            // (1 − normal.y)/2 is 0 for an up-facing face, 0.5 for a sideways one and 1 for a
            // down-facing one.
            reflected = SolarPhysics.ALBEDO_FRAC * sun.y * direct * cloudFactor * ((1 - normal.y) / 2);
        }
        return beam + diffuse + reflected;
    }

    public void preTick(BridgeCollector bridgeCollector) {
        // When unloaded or no longer a panel, the device is a 0 V source behind 50 Ω, acting as a
        // plain resistor.
        double idealV = 0, resistance = 50;
        if (level.isLoaded(pos)) {
            BlockState state = level.getBlockState(pos);
            if (state.getBlock() instanceof SolarPanelBlock) {
                // NaN marks the value as not yet sampled, so the biome is read only once per
                // device instance.
                if (Double.isNaN(ambient)) ambient = SolarPhysics.ambientTemp(level, pos);
                irradiance = computeIrradiance(state);
                double[] ng = SolarPhysics.ivCurve(irradiance, SolarPhysics.cellTemp(irradiance, ambient), lastVoltage);
                // ng[1] is never zero here, because ivCurve always returns a positive conductance.
                idealV = ng[0] / ng[1];    // current ÷ conductance = source voltage
                resistance = 1 / ng[1] + SolarPhysics.RS;    // internal resistance plus a small series resistance
            }
        }
        // Thevenin equivalent of the linearised panel between nodes 0 and 1.
        bridgeCollector.builder(pos).voltageSourceWithResistance(0, 1, resistance, -idealV);
    }

    public void postTick(SimulationResults simulationResults) {
        double[] v0 = simulationResults.getVoltages(new InWorldNode(0, pos));
        double[] v1 = simulationResults.getVoltages(new InWorldNode(1, pos));
        // Only the last entry of each result is used. If either array is empty, lastVoltage keeps
        // its old value.
        int n = Math.min(v0.length, v1.length);
        if (n > 0) {
            double dv = v0[n - 1] - v1[n - 1];
            // A non-finite result resets the operating point to 0 V so NaN does not carry into
            // next tick's linearisation.
            lastVoltage = Double.isFinite(dv) ? dv : 0;
        }
    }
}
