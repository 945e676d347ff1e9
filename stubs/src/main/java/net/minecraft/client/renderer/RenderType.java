// Stand-in for Minecraft's RenderType (host stand-in, written from the mod's calls): a named render layer, no GL state.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private static final Map<String, RenderType> NAMED = new ConcurrentHashMap<>();
    private final String name;

    public RenderType(String name) {
        this.name = name;
    }

    /** Stand-in only: one shared instance per name. */
    public static RenderType named(String name) {
        return NAMED.computeIfAbsent(name, RenderType::new);
    }

    public static RenderType solid() { return named("solid"); }
    public static RenderType cutout() { return named("cutout"); }
    public static RenderType translucent() { return named("translucent"); }
    public static RenderType lines() { return named("lines"); }

    public String getName() { return name; }

    @Override
    public String toString() { return name; }
}
