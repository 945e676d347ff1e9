// Stand-in for Minecraft's LevelHeightAccessor (host stand-in, written from the mod's calls).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelHeightAccessor {
    /**
     * Fixed overworld bounds for every level; the game reads them per dimension.
     */
    default int getHeight() { return 384; }
    default int getMinBuildHeight() { return -64; }
    default int getMaxBuildHeight() { return getMinBuildHeight() + getHeight(); }
    default int getSectionsCount() { return getHeight() >> 4; }
    default int getMinSection() { return getMinBuildHeight() >> 4; }
    default int getSectionIndex(int y) { return (y >> 4) - getMinSection(); }
    default int getSectionYFromSectionIndex(int i) { return i + getMinSection(); }
    default boolean isOutsideBuildHeight(BlockPos pos) { return isOutsideBuildHeight(pos.getY()); }
    default boolean isOutsideBuildHeight(int y) { return y < getMinBuildHeight() || y >= getMaxBuildHeight(); }
}
