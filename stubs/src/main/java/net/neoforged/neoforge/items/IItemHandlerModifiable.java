// Stand-in for NeoForge's IItemHandlerModifiable (host stand-in, written from the mod's calls).
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

/** Item slots that can be set. */
public interface IItemHandlerModifiable extends IItemHandler {
    void setStackInSlot(int slot, ItemStack stack);
}
