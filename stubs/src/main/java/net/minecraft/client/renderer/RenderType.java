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
    public static RenderType cutoutMipped() { return named("cutout_mipped"); }
    public static RenderType translucent() { return named("translucent"); }
    public static RenderType lines() { return named("lines"); }
    public static RenderType entityCutout(ResourceLocation tex) { return named("entity_cutout:" + tex); }
    public static RenderType entityCutoutNoCull(ResourceLocation tex) { return named("entity_cutout_no_cull:" + tex); }
    public static RenderType entitySolid(ResourceLocation tex) { return named("entity_solid:" + tex); }
    public static RenderType entityTranslucent(ResourceLocation tex) { return named("entity_translucent:" + tex); }

    public String getName() { return name; }

    @Override
    public String toString() { return name; }
}
