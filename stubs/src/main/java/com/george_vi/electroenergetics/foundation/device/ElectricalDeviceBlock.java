// Stand-in for Electro Energetics' ElectricalDeviceBlock (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.foundation.device;

import com.george_vi.electroenergetics.devices.device.DeviceBlock;
import com.george_vi.electroenergetics.devices.device.DevicesSavedData;
import com.george_vi.electroenergetics.devices.device.SimulatedDevice;
import com.george_vi.electroenergetics.simulation.infrastructure.InfrastructureSavedData;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * A device block with electrical nodes. The node positions are block-local (0..1). Implementing blocks
 * call {@link #onDeviceBlockPlaced} / {@link #onDeviceBlockRemoved} from their onPlace / onRemove, and
 * {@link #ensureNodesExist} from their block tick.
 */
public interface ElectricalDeviceBlock<D extends SimulatedDevice> extends DeviceBlock<D> {

    /** Node id to block-local position. */
    Map<Integer, Vec3> getNodePositions(Level level, BlockPos pos, BlockState state);

    default Vec3 getNodePosition(Level level, BlockPos pos, BlockState state, int id) {
        return getNodePositions(level, pos, state).get(id);
    }

    default MutableComponent getNodeLabel(Level level, BlockPos pos, BlockState state, int id) {
        return Component.literal("Node " + id);
    }

    default float getNodeSize(Level level, BlockPos pos, BlockState state, int id) {
        return 0.125f;
    }

    default boolean isNodeAccessible(Level level, BlockPos pos, BlockState state, int id) {
        return true;
    }

    /** Whether a wire may join two nodes of this same block. */
    default boolean canSelfConnect(Level level, BlockPos pos, BlockState state, int from, int to) {
        return false;
    }

    /** Registers (or updates) this block's nodes in the level's infrastructure; server levels only. */
    default void ensureNodesExist(Level level, BlockPos pos, BlockState state) {
        if (level instanceof ServerLevel sl && state.getBlock() == this) {
            InfrastructureSavedData.load(sl).registerOrUpdateNodes(pos, getNodePositions(level, pos, state).keySet());
        }
    }

    /** A state of this block was set at pos: make the device (unless one of the type is there) and schedule node registration. */
    default void onDeviceBlockPlaced(Level level, BlockPos pos, BlockState state) {
        if (!(level instanceof ServerLevel sl)) return;
        DevicesSavedData.load(sl).addDevice(pos, getDevice());
        sl.scheduleTick(pos, state.getBlock(), 1);
    }

    /** The block at pos changed from {@code state} to {@code newState}: remove the device and nodes when they go. */
    default void onDeviceBlockRemoved(Level level, BlockPos pos, BlockState state, BlockState newState) {
        if (!(level instanceof ServerLevel sl)) return;
        DevicesSavedData.load(sl).onBlockChanged(pos, state, newState);
        if (!(newState.getBlock() instanceof ElectricalDeviceBlock<?>)) {
            InfrastructureSavedData.load(sl).removeNodes(pos);
        }
    }
}
