// Stand-in for Minecraft's DebugScreenOverlay (host stand-in, written from the mod's calls).
package net.minecraft.client.gui.components;

public class DebugScreenOverlay {
    private boolean show;

    public boolean showDebugScreen() { return show; }
}
