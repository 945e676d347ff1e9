/*
 * Represents a motor winding in the electrical simulation. Before each solve it adds one resistor
 * between its nodes 0 and 1, taking the resistance from the motor block entity at its position.
 * After the solve it passes every usable voltage across those nodes back to that block entity. The
 * block entity is looked up lazily and cached until it is removed.
 */
package io.github.galranex.voltworks.motor;

import com.george_vi.electroenergetics.devices.device.DevicesSavedData;
import com.george_vi.electroenergetics.devices.device.SimulatedDeviceType;
import com.george_vi.electroenergetics.foundation.device.SimpleElectricalDevice;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;
import com.george_vi.electroenergetics.simulation.BridgeCollector;
import com.george_vi.electroenergetics.simulation.SimulationResults;

import io.github.galranex.voltworks.VoltageGuard;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Motor winding: a resistor between nodes 0 and 1 sized by the block entity's coil resistance at
 * its current load. After each solve the terminal voltage goes to the block entity.
 */
public class PGMotorDevice extends SimpleElectricalDevice {

    private AbstractPGMotorBlockEntity be;

    public PGMotorDevice(Level level, BlockPos pos, DevicesSavedData sd, SimulatedDeviceType<?> type) {
        super(level, pos, sd, type);
    }

    /**
     * Drops a removed cached entity, then looks it up again only while the position is loaded; it
     * returns null when no motor block entity is there.
     */
    private AbstractPGMotorBlockEntity be() {
        if (be != null && be.isRemoved())
            be = null;
        if (be == null && level.isLoaded(pos) && level.getBlockEntity(pos) instanceof AbstractPGMotorBlockEntity m)
            be = m;
        return be;
    }

    @Override
    public void preTick(BridgeCollector bridges) {
        AbstractPGMotorBlockEntity m = be();
        // Without a block entity the winding is taken at its idle resistance.
        double r = m != null ? m.coilResistance()
                : MotorPower.coilResistance(AbstractPGMotorBlockEntity.motorResistance(), MotorPower.MIN_LOAD);
        // The resistor is set up again on every pre-tick, so resistance changes from the load take
        // effect at the next solve.
        bridges.builder(pos).resistor(0, 1, r);
    }

    @Override
    public void postTick(SimulationResults results) {
        AbstractPGMotorBlockEntity m = be();
        if (m == null)
            return;
        // Each node yields an array of voltages, and the winding voltage is the entry-by-entry
        // difference of node 0 minus node 1.
        double[] v0 = results.getVoltages(new InWorldNode(0, pos));
        double[] v1 = results.getVoltages(new InWorldNode(1, pos));
        // Only indices present in both arrays are used; for example, v0 = [5, 4] and v1 = [1] give
        // the single sample 4.
        int n = Math.min(v0.length, v1.length);
        for (int i = 0; i < n; i++) {
            double v = v0[i] - v1[i];
            // Samples that VoltageGuard rejects are skipped, and every accepted one is added to
            // the motor's voltage.
            if (VoltageGuard.isSane(v))
                m.voltage.add(v);
        }
    }

    @Override
    public boolean shouldRemove(BlockState oldState, BlockState newState) {
        // The device is dropped only when the block class changes, so a state change of the same
        // block, such as its facing, keeps it.
        return oldState.getBlock().getClass() != newState.getBlock().getClass();
    }
}
