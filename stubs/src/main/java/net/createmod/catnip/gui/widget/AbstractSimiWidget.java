// Stand-in for catnip's AbstractSimiWidget (host stand-in, written from the mod's calls).
package net.createmod.catnip.gui.widget;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/** A widget drawn through {@link #doRender}. */
public abstract class AbstractSimiWidget extends AbstractWidget {
    protected AbstractSimiWidget(int x, int y, int width, int height) {
        super(x, y, width, height, Component.empty());
    }

    /**
     * Catnip also runs before-render and after-render steps around doRender. This stub calls only
     * doRender.
     */
    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        doRender(graphics, mouseX, mouseY, partialTicks);
    }

    protected void doRender(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {}

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {}
}
