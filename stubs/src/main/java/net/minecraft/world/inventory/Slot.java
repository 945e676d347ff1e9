// Stand-in for Minecraft's Slot (host stand-in, written from the mod's calls).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Wraps one index of a container, and every read, write and change mark goes straight to that
 * container.
 */
public class Slot {
    private final int slot;
    public final Container container;
    public int index;
    public final int x, y;

    public Slot(Container container, int slot, int x, int y) { this.container = container; this.slot = slot; this.x = x; this.y = y; }
    public ItemStack getItem() { return container.getItem(slot); }
    public boolean hasItem() { return !getItem().isEmpty(); }
    public void set(ItemStack stack) { container.setItem(slot, stack); setChanged(); }
    public void setByPlayer(ItemStack stack) { set(stack); }
    public void setChanged() { container.setChanged(); }
    public boolean mayPlace(ItemStack stack) { return true; }
    public boolean mayPickup(Player player) { return true; }
    public boolean isActive() { return true; }
    public int getMaxStackSize() { return container.getMaxStackSize(); }
    public int getMaxStackSize(ItemStack stack) { return Math.min(getMaxStackSize(), stack.getMaxStackSize()); }
    public ItemStack remove(int n) { return container.removeItem(slot, n); }
    public void onTake(Player player, ItemStack stack) { setChanged(); }
    public ItemStack safeInsert(ItemStack stack) { return safeInsert(stack, stack.getCount()); }
    public ItemStack safeInsert(ItemStack stack, int n) {
        if (stack.isEmpty() || !mayPlace(stack)) return stack;
        ItemStack cur = getItem();
        int m = Math.min(Math.min(n, stack.getCount()), getMaxStackSize(stack) - cur.getCount());
        if (m <= 0) return stack;
        if (cur.isEmpty()) set(stack.split(m));
        else if (ItemStack.isSameItemSameComponents(cur, stack)) { stack.shrink(m); cur.grow(m); set(cur); }
        return stack;
    }
}
