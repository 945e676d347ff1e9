// Stand-in for Minecraft's BlockAndTintGetter; lighting is a no-op (host stand-in, written from the mod's calls).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface BlockAndTintGetter extends BlockGetter {
    default int getBrightness(LightLayer layer, BlockPos pos) { return layer == LightLayer.SKY && canSeeSky(pos) ? 15 : getLightEmission(pos); }
    default boolean canSeeSky(BlockPos pos) { return false; }
}
