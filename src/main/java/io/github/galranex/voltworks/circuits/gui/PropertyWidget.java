/*
 * Base for GUI widgets that each show and edit one typed property entry, drawing text with the
 * given font.
 */
package io.github.galranex.voltworks.circuits.gui;

import io.github.galranex.voltworks.circuits.components.properties.PropertyEntry;

import net.createmod.catnip.gui.widget.AbstractSimiWidget;
import net.minecraft.client.gui.Font;

public abstract class PropertyWidget<T, P extends PropertyEntry<T>> extends AbstractSimiWidget {
    protected final Font textRenderer;
    protected final P property;
    protected PropertyWidget(Font textRenderer, int x, int y, P property) {
        // Every property widget has a fixed 60 by 20 size.
        super(x, y, 60, 20);
        this.textRenderer = textRenderer;
        this.property = property;
    }

}
