// Stand-in for Minecraft's ChunkAccess (host stand-in, written from the mod's calls).
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos chunkPos;
    protected final LevelHeightAccessor levelHeightAccessor;
    protected final LevelChunkSection[] sections;
    private boolean unsaved;

    public ChunkAccess(ChunkPos pos, LevelHeightAccessor height) {
        this.chunkPos = pos;
        this.levelHeightAccessor = height;
        this.sections = new LevelChunkSection[height.getSectionsCount()];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
    }

    public ChunkPos getPos() { return chunkPos; }
    public LevelChunkSection[] getSections() { return sections; }
    @Override public int getHeight() { return levelHeightAccessor.getHeight(); }
    @Override public int getMinBuildHeight() { return levelHeightAccessor.getMinBuildHeight(); }
    public void setUnsaved(boolean u) { unsaved = u; }

    @Override public BlockState getBlockState(BlockPos pos) {
        int i = getSectionIndex(pos.getY());
        if (i < 0 || i >= sections.length) return net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
        return sections[i].getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
    }
    public abstract BlockState setBlockState(BlockPos pos, BlockState state, boolean moved);

    /** Scans the column down from the top for the first block the heightmap type counts; returns the y above it. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // Minecraft reads a stored heightmap here, while this stub rescans the column's sections
        // on every call.
        for (int i = sections.length - 1; i >= 0; i--) {
            if (sections[i].hasOnlyAir()) continue;
            for (int y = 15; y >= 0; y--)
                if (type.isOpaque().test(sections[i].getBlockState(x & 15, y, z & 15)))
                    return getSectionYFromSectionIndex(i) * 16 + y + 1;
        }
        return getMinBuildHeight();
    }
}
