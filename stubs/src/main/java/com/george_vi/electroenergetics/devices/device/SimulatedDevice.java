// Stand-in for Electro Energetics' SimulatedDevice (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.devices.device;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Server-side state kept for a device block, saved with the level. */
public class SimulatedDevice {
    public final Level level;
    public final BlockPos pos;
    public final DevicesSavedData deviceSD;
    public final SimulatedDeviceType<?> type;

    public SimulatedDevice(Level level, BlockPos pos, DevicesSavedData deviceSD, SimulatedDeviceType<?> type) {
        this.level = level;
        this.pos = pos.immutable();
        this.deviceSD = deviceSD;
        this.type = type;
    }

    public void read(CompoundTag tag) {
    }

    public void write(CompoundTag tag) {
    }

    /** Whether a block change from {@code oldState} to {@code newState} removes this device. */
    public boolean shouldRemove(BlockState oldState, BlockState newState) {
        return oldState.getBlock() != newState.getBlock();
    }

    /** Called once when the device is removed. */
    public void onDestroy() {
    }
}
