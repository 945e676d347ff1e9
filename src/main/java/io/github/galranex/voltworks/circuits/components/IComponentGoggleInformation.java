package io.github.galranex.voltworks.circuits.components;

import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;

import java.util.List;

import net.minecraft.network.chat.Component;

/** Adds lines to the goggle tooltip while the part is looked at. */
public interface IComponentGoggleInformation {
    void addToGoggleTooltip(PlacedComponent placed, List<Component> tooltip, boolean isPlayerSneaking);
}
