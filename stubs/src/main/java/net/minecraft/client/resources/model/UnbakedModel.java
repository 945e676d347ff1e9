// Stand-in for Minecraft's UnbakedModel (host stand-in, written from the mod's calls).
package net.minecraft.client.resources.model;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

public interface UnbakedModel {

    default void resolveParents(Function<ResourceLocation, UnbakedModel> resolver) {}

    /**
     * Returns an empty model; Minecraft's bake is abstract.
     */
    default BakedModel bake(ModelBaker baker, Function<Material, TextureAtlasSprite> spriteGetter, ModelState state) {
        return new BakedModel() {};
    }
}
