/*
 * Gives any part whose property set includes LABEL a goggle tooltip line showing that label.
 */
package io.github.galranex.voltworks.circuits.components;

import io.github.galranex.voltworks.circuits.components.properties.StringProperty;
import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/** A part with a user label, shown in the goggle tooltip. */
public interface IGoggleLabel extends IComponentGoggleInformation {
    /**
     * One shared property; parts opt in by adding it in addProperties.
     */
    StringProperty LABEL = new StringProperty("voltworks", "label");

    @Override
    default void addToGoggleTooltip(PlacedComponent placed, List<Component> tooltip, boolean isPlayerSneaking) {
        // Parts that implement this interface but did not add LABEL to their properties show
        // nothing.
        if (!placed.has(LABEL)) return;
        String label = placed.get(LABEL);
        // A null or empty label adds no line.
        if (label != null && !label.isEmpty())
            tooltip.add(Component.literal("    ").append(Component.literal(label).withStyle(ChatFormatting.AQUA)));
    }
}
