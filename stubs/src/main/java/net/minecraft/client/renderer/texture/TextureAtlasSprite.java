// Stand-in for Minecraft's TextureAtlasSprite (host stand-in, written from the mod's calls): a named sprite spanning the whole 0..1 UV range.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation atlas;
    private final ResourceLocation name;

    public TextureAtlasSprite(ResourceLocation atlas, ResourceLocation name) {
        this.atlas = atlas;
        this.name = name;
    }

    public ResourceLocation atlasLocation() { return atlas; }
    public ResourceLocation name() { return name; }
    public float getU0() { return 0f; }
    public float getU1() { return 1f; }
    public float getV0() { return 0f; }
    public float getV1() { return 1f; }
    public float getU(float f) { return getU0() + (getU1() - getU0()) * f; }
    public float getV(float f) { return getV0() + (getV1() - getV0()) * f; }

    @Override
    public String toString() { return "Sprite{" + name + "}"; }
}
