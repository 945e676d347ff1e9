// Stand-in for Minecraft's Gui (host stand-in, written from the mod's calls): renders the registered GUI layers in order.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

public class Gui {
    public void render(GuiGraphics graphics, DeltaTracker delta) {
        for (RegisterGuiLayersEvent.NamedLayer l : RegisterGuiLayersEvent.LAYERS) l.layer().render(graphics, delta);
    }
}
