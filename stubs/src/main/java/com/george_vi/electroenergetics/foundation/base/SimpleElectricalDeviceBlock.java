// Stand-in for Electro Energetics' SimpleElectricalDeviceBlock (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.foundation.base;

import com.george_vi.electroenergetics.foundation.device.ElectricalDeviceBlock;
import com.george_vi.electroenergetics.devices.device.SimulatedDevice;
import com.simibubi.create.content.equipment.wrench.IWrenchable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** A plain (wrenchable) block with a simulated electrical device: placing it makes the device and, one tick later, its nodes. */
public abstract class SimpleElectricalDeviceBlock<D extends SimulatedDevice> extends Block
        implements ElectricalDeviceBlock<D>, IWrenchable {

    public SimpleElectricalDeviceBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        onDeviceBlockPlaced(level, pos, state);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        onDeviceBlockRemoved(level, pos, state, newState);
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        ensureNodesExist(level, pos, state);
    }
}
