// Stand-in for Minecraft's LevelReader (host stand-in, written from the mod's calls).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockAndTintGetter {
    ChunkAccess getChunk(int x, int z);
    int getHeight(Heightmap.Types type, int x, int z);
    boolean isClientSide();
    RegistryAccess registryAccess();
    default int getSkyDarken() { return 0; }
    /**
     * Only checks build height; the game also needs the chunk loaded.
     */
    default boolean hasChunkAt(BlockPos pos) { return !isOutsideBuildHeight(pos); }
    default boolean isLoaded(BlockPos pos) { return hasChunkAt(pos); }
    default ChunkAccess getChunk(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }
}
