// Stand-in for Minecraft's LevelChunkSection: a 16x16x16 block state store (host stand-in, written from the mod's calls).
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private BlockState[] states;
    private int nonAir;

    public BlockState getBlockState(int x, int y, int z) {
        BlockState s = states == null ? null : states[(y << 8) | (z << 4) | x];
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }
    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        if (states == null) states = new BlockState[4096];
        int i = (y << 8) | (z << 4) | x;
        BlockState old = states[i] == null ? Blocks.AIR.defaultBlockState() : states[i];
        states[i] = state == Blocks.AIR.defaultBlockState() ? null : state; // air-like blocks (glow) are kept
        // Only the non-air count is kept here, while Minecraft's section also counts ticking
        // blocks and fluids.
        if (!old.isAir()) nonAir--;
        if (!state.isAir()) nonAir++;
        return old;
    }
    public boolean hasOnlyAir() { return nonAir == 0; }
    public boolean maybeHas(Predicate<BlockState> p) {
        if (states == null) return p.test(Blocks.AIR.defaultBlockState());
        for (BlockState s : states) if (s != null && p.test(s)) return true;
        return p.test(Blocks.AIR.defaultBlockState()) && nonAir < 4096;
    }
}
