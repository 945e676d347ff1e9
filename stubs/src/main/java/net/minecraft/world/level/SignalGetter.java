// Stand-in for Minecraft's SignalGetter: redstone through BlockState.getSignal (host stand-in, written from the mod's calls).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public interface SignalGetter extends BlockGetter {
    default int getDirectSignal(BlockPos pos, Direction dir) { return getBlockState(pos).getDirectSignal(this, pos, dir); }
    default int getDirectSignalTo(BlockPos pos) {
        int best = 0;
        for (Direction d : Direction.values()) best = Math.max(best, getDirectSignal(pos.relative(d), d));
        return best;
    }
    default int getSignal(BlockPos pos, Direction dir) {
        BlockState s = getBlockState(pos);
        int i = s.getSignal(this, pos, dir);
        return s.getBlock().shouldCheckWeakPower(s, this, pos, dir) ? Math.max(i, getDirectSignalTo(pos)) : i;
    }
    default boolean hasSignal(BlockPos pos, Direction dir) { return getSignal(pos, dir) > 0; }
    default boolean hasNeighborSignal(BlockPos pos) {
        for (Direction d : Direction.values()) if (hasSignal(pos.relative(d), d)) return true;
        return false;
    }
}
