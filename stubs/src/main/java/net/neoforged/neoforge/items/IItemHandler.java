// Stand-in for NeoForge's IItemHandler (host stand-in, written from the mod's calls).
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

/** Slots of item stacks. */
public interface IItemHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);
}
