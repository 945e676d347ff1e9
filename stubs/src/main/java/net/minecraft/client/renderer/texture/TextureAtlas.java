// Stand-in for Minecraft's TextureAtlas (host stand-in, written from the mod's calls): hands out named sprites, no images.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");

    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new ConcurrentHashMap<>();

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation location() { return location; }

    public TextureAtlasSprite getSprite(ResourceLocation name) {
        return sprites.computeIfAbsent(name, n -> new TextureAtlasSprite(location, n));
    }
}
