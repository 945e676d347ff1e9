/*
 * Feeds the bearing into the electrical simulation as a voltage source with internal resistance
 * between its two nodes. Each step the source is rebuilt around the terminal voltage saved after
 * the previous step, which is then updated from the results.
 */
package io.github.galranex.voltworks.solar;

import com.george_vi.electroenergetics.devices.device.DevicesSavedData;
import com.george_vi.electroenergetics.devices.device.SimulatedDeviceType;
import com.george_vi.electroenergetics.foundation.device.SimpleElectricalDevice;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;
import com.george_vi.electroenergetics.simulation.BridgeCollector;
import com.george_vi.electroenergetics.simulation.SimulationResults;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class SolarPanelBearingDevice extends SimpleElectricalDevice {

    private SolarPanelBearingBlockEntity be;

    public SolarPanelBearingDevice(Level level, BlockPos pos, DevicesSavedData sd, SimulatedDeviceType<?> type) {
        super(level, pos, sd, type);
    }

    private SolarPanelBearingBlockEntity be() {
        // Re-fetches only when the position is loaded, so an unloaded panel yields null.
        if (be != null && be.isRemoved())
            be = null;
        if (be == null && level.isLoaded(pos)
                && level.getBlockEntity(pos) instanceof SolarPanelBearingBlockEntity b)
            be = b;
        return be;
    }

    @Override
    public void preTick(BridgeCollector bridges) {
        // Idle: no source voltage behind a high resistance.
        double voc = 0;
        double rint = 1.0e5;
        SolarPanelBearingBlockEntity b = be();
        if (b != null && b.isRunning() && b.irradiance > 0) {
            double tCell = SolarPhysics.cellTemp(b.irradiance, b.ambient);
            double[] iv = SolarPhysics.ivCurve(b.irradiance, tCell, b.lastVoltage, b.series, b.parallel);
            // Voltage is iv[0]/iv[1] and resistance 1/iv[1] plus RS scaled by series over
            // parallel.
            voc = iv[0] / iv[1];
            rint = 1.0 / iv[1] + SolarPhysics.RS * b.series / b.parallel;
        }
        bridges.builder(pos).voltageSourceWithResistance(0, 1, rint, -voc);
    }

    @Override
    public void postTick(SimulationResults results) {
        SolarPanelBearingBlockEntity b = be();
        if (b == null)
            return;
        double[] v0 = results.getVoltages(new InWorldNode(0, pos));
        double[] v1 = results.getVoltages(new InWorldNode(1, pos));
        // Reads the last common entry; empty results keep lastVoltage, and a non-finite difference
        // resets it to 0.
        int n = Math.min(v0.length, v1.length);
        if (n > 0) {
            double v = v0[n - 1] - v1[n - 1];
            b.lastVoltage = Double.isFinite(v) ? v : 0;
        }
    }

    @Override
    public boolean shouldRemove(BlockState oldState, BlockState newState) {
        // Only a change of block class removes the device.
        return oldState.getBlock().getClass() != newState.getBlock().getClass();
    }
}
