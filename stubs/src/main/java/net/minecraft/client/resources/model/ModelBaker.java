// Stand-in for Minecraft's ModelBaker (host stand-in, written from the mod's calls).
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public interface ModelBaker {
    UnbakedModel getModel(ResourceLocation location);

    BakedModel bake(ResourceLocation location, ModelState state);
}
