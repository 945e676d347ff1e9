// Stand-in for NeoForge's VanillaGuiLayers (host stand-in, written from the mod's calls): the names of the built-in layers.
package net.neoforged.neoforge.client.gui;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public final class VanillaGuiLayers {
    public static final ResourceLocation CAMERA_OVERLAYS = id("camera_overlays");
    public static final ResourceLocation CROSSHAIR = id("crosshair");
    public static final ResourceLocation HOTBAR = id("hotbar");
    public static final ResourceLocation SELECTED_ITEM_NAME = id("selected_item_name");
    public static final ResourceLocation EFFECTS = id("effects");
    public static final ResourceLocation CHAT = id("chat");
    public static final ResourceLocation DEBUG_OVERLAY = id("debug_overlay");

    /**
     * Only seven names, far fewer than NeoForge's list of vanilla layers.
     */
    public static final List<ResourceLocation> ALL =
            List.of(CAMERA_OVERLAYS, CROSSHAIR, HOTBAR, SELECTED_ITEM_NAME, EFFECTS, CHAT, DEBUG_OVERLAY);

    private VanillaGuiLayers() {}

    private static ResourceLocation id(String path) {
        return ResourceLocation.withDefaultNamespace(path);
    }
}
