// Stand-in for Minecraft's LayeredDraw (host stand-in, written from the mod's calls).
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

public class LayeredDraw {
    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker delta);
    }
}
