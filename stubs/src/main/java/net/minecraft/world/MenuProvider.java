// Stand-in for Minecraft's MenuProvider (host stand-in, written from the mod's calls).
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
    default boolean shouldTriggerClientSideContainerClosingOnOpen() { return true; }
}
