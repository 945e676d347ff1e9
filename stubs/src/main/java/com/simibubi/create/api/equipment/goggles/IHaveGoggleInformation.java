// Stand-in for Create's IHaveGoggleInformation (host stand-in, written from the mod's calls).
package com.simibubi.create.api.equipment.goggles;

import java.util.List;

import net.minecraft.network.chat.Component;

/** Block entities that list readings when looked at with goggles. */
public interface IHaveGoggleInformation {
    /** Adds lines to {@code tooltip}; returns whether anything was added. */
    default boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        return false;
    }
}
