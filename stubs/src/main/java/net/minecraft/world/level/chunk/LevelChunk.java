// Stand-in for Minecraft's LevelChunk; block entities live in the level's map (host stand-in, written from the mod's calls).
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level);
        this.level = level;
    }
    public Level getLevel() { return level; }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return level.getBlockEntity(pos); }
    /**
     * Returns the old state even when it is unchanged, where the game returns null, and does no
     * heightmap or block hook updates.
     */
    @Override public BlockState setBlockState(BlockPos pos, BlockState state, boolean moved) {
        int i = getSectionIndex(pos.getY());
        setUnsaved(true);
        return sections[i].setBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, state);
    }
}
