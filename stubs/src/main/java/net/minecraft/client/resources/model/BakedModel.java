// Stand-in for Minecraft's BakedModel (host stand-in, written from the mod's calls): every member has a plain default.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public interface BakedModel {
    /**
     * Empty list by default; in Minecraft this method is abstract, so every model must supply its
     * quads.
     */
    default List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource rand) { return List.of(); }

    default List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource rand, ModelData data, RenderType renderType) {
        return getQuads(state, side, rand);
    }

    default boolean useAmbientOcclusion() { return true; }
    default boolean isGui3d() { return false; }
    default boolean usesBlockLight() { return true; }
    default boolean isCustomRenderer() { return false; }
    default TextureAtlasSprite getParticleIcon() { return null; }
    default TextureAtlasSprite getParticleIcon(ModelData data) { return getParticleIcon(); }
    default ItemOverrides getOverrides() { return ItemOverrides.EMPTY; }
    default List<BakedModel> getRenderPasses(ItemStack stack, boolean fabulous) { return List.of(this); }
    default List<RenderType> getRenderTypes(ItemStack stack, boolean fabulous) { return List.of(RenderType.cutout()); }
}
