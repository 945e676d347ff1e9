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
    default int getSeaLevel() { return 63; }
    default boolean hasChunk(int x, int z) { return true; }
    default boolean hasChunkAt(BlockPos pos) { return !isOutsideBuildHeight(pos); }
    default boolean isLoaded(BlockPos pos) { return hasChunkAt(pos); }
    default boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }
    default BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) { return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ()); }
    default ChunkAccess getChunk(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }
}
