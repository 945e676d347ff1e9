package io.github.galranex.voltworks.reel;

import com.george_vi.electroenergetics.devices.device.DevicesSavedData;
import com.george_vi.electroenergetics.devices.device.SimulatedDeviceType;
import com.george_vi.electroenergetics.foundation.device.SimpleElectricalDevice;
import com.george_vi.electroenergetics.simulation.BridgeCollector;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Electrical device for the Cable Reel and Cord Reel: bridges each terminal to its outlet node through a
 * small resistance. */
public class CableReelDevice extends SimpleElectricalDevice {

    /** Resistance between a terminal and its outlet node. */
    public static final double CONTACT_RESISTANCE = 1.0e-3;

    private final boolean cord;

    public CableReelDevice(Level level, BlockPos pos, DevicesSavedData sd, SimulatedDeviceType<?> type, boolean cord) {
        // The type is cast to the raw SimulatedDeviceType to fit the superclass constructor.
        super(level, pos, sd, (SimulatedDeviceType) type);
        this.cord = cord;
    }

    // Cord: terminals 0 and 1 to outlet nodes 2 and 3. Cable: terminal 0 to outlet 1.
    public void preTick(BridgeCollector bridges) {
        // Node indices must match CableReelBlock's node order: terminals first, outlets after.
        BridgeCollector.Builder b = bridges.builder(pos);
        if (cord) {
            b.resistor(0, 2, CONTACT_RESISTANCE);
            b.resistor(1, 3, CONTACT_RESISTANCE);
        } else {
            b.resistor(0, 1, CONTACT_RESISTANCE);
        }
    }

    // The device is removed only when the block itself is replaced by another.
    @Override
    public boolean shouldRemove(BlockState oldState, BlockState newState) {
        // A state change of the same block, such as FACING or FILL, keeps the device.
        return oldState.getBlock() != newState.getBlock();
    }
}
