/*
 * Puts the servo into the circuit simulation and passes the solved voltages to its block entity.
 * Before a step it adds a resistor across coil nodes 0 and 1 and another across control nodes 2
 * and 1, and offers node 1 as a zero reference. After the step it passes each coil and control
 * sample to ServoBlockEntity's RMS holders.
 */
package io.github.galranex.voltworks.servo;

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
 * Servo simulation: coil = node 0 - node 1, control = node 2 - node 1. Node 1 is
 * the default zero potential.
 */
public class ServoDevice extends SimpleElectricalDevice {

    public static final double CONTROL_RESISTANCE = 1_000.0;
    public static final double NO_FEEDBACK_CONTROL_RESISTANCE = 1_000_000.0; // load on the control input
    public static final double NETWORK_COIL_RESISTANCE = 10_000.0;
    private static final int ZERO_POTENTIAL_PRIORITY = 1_000;

    private ServoBlockEntity be;

    public ServoDevice(Level level, BlockPos pos, DevicesSavedData sd, SimulatedDeviceType<?> type) {
        super(level, pos, sd, type);
    }

    /**
     * Drops a removed entity and looks one up only at a loaded position, so it can return null,
     * e.g. in an unloaded chunk.
     */
    private ServoBlockEntity be() {
        if (be != null && be.isRemoved())
            be = null;
        if (be == null && level.isLoaded(pos) && level.getBlockEntity(pos) instanceof ServoBlockEntity s)
            be = s;
        return be;
    }

    @Override
    public void preTick(BridgeCollector bridges) {
        BridgeCollector.Builder b = bridges.builder(pos);
        // Both loads are fixed, whatever ServoBlockEntity.coilResistance reports.
        b.resistor(0, 1, NETWORK_COIL_RESISTANCE);
        b.resistor(2, 1, NO_FEEDBACK_CONTROL_RESISTANCE);
        bridges.defaultZeroPotential(new InWorldNode(1, pos), ZERO_POTENTIAL_PRIORITY);
    }

    @Override
    public void postTick(SimulationResults r) {
        ServoBlockEntity s = be();
        if (s == null)
            return;
        double[] v0 = r.getVoltages(new InWorldNode(0, pos));
        double[] v1 = r.getVoltages(new InWorldNode(1, pos));
        double[] v2 = r.getVoltages(new InWorldNode(2, pos));
        // Samples are paired only up to the shortest array so each one uses one index for all
        // three nodes.
        int n = Math.min(v0.length, Math.min(v1.length, v2.length));
        for (int i = 0; i < n; i++) {
            double coil = v0[i] - v1[i];
            double ctrl = v2[i] - v1[i];
            // A sample is added only when both differences pass VoltageGuard.isSane, keeping the
            // two windows aligned.
            if (VoltageGuard.isSane(coil) && VoltageGuard.isSane(ctrl)) {
                s.coilVoltage.add(coil);
                s.controlVoltage.add(ctrl);
            }
        }
    }

    @Override
    public boolean shouldRemove(BlockState oldState, BlockState newState) {
        // Only a change of block class drops the device; facing or roll changes keep it and its
        // state.
        return oldState.getBlock().getClass() != newState.getBlock().getClass();
    }
}
