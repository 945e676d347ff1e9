// Stand-in for Minecraft's AbstractContainerMenu (host stand-in, written from the mod's calls).
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Slots, the carried stack and simple clicks for container screens.
 */
public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;
    private int stateId;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) { this.menuType = menuType; this.containerId = containerId; }

    public MenuType<?> getType() {
        if (menuType == null) throw new IllegalStateException("This menu has no type");
        return menuType;
    }
    protected Slot addSlot(Slot slot) { slot.index = slots.size(); slots.add(slot); return slot; }
    public Slot getSlot(int i) { return slots.get(i); }
    public NonNullList<ItemStack> getItems() {
        NonNullList<ItemStack> l = NonNullList.create();
        for (Slot s : slots) l.add(s.getItem());
        return l;
    }
    public abstract ItemStack quickMoveStack(Player player, int index);
    public abstract boolean stillValid(Player player);
    public void removed(Player player) {
        if (!carried.isEmpty()) { player.getInventory().placeItemBackInInventory(carried); carried = ItemStack.EMPTY; }
    }
    /**
     * Empty, so no changes reach listeners, unlike the game.
     */
    public void broadcastChanges() {}
    public void setItem(int slot, int stateId, ItemStack stack) { getSlot(slot).set(stack); this.stateId = stateId; }
    public ItemStack getCarried() { return carried; }
    public void setCarried(ItemStack s) { carried = s; }

    /** Plain clicks: pick up / place / swap, and shift-click through quickMoveStack. */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        // Only PICKUP and QUICK_MOVE on a slot in range act; the game also handles the other click
        // types and the -999 outside click that drops the carried stack.
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        if (type == ClickType.QUICK_MOVE) {
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) moved = quickMoveStack(player, slotId);
            return;
        }
        if (type != ClickType.PICKUP) return;
        ItemStack in = slot.getItem();
        if (carried.isEmpty()) {
            if (!in.isEmpty() && slot.mayPickup(player)) {
                carried = slot.remove(button == 0 ? in.getCount() : (in.getCount() + 1) / 2);
                slot.onTake(player, carried);
            }
        } else if (slot.mayPlace(carried)) {
            if (in.isEmpty() || ItemStack.isSameItemSameComponents(in, carried)) carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
            else if (carried.getCount() <= slot.getMaxStackSize(carried)) { slot.set(carried); carried = in; }
        }
        slot.setChanged();
    }

    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
                Slot s = slots.get(reverse ? end - 1 - k : start + k);
                ItemStack cur = s.getItem();
                if (!cur.isEmpty() && ItemStack.isSameItemSameComponents(stack, cur)) {
                    int max = s.getMaxStackSize(cur), m = Math.min(stack.getCount(), max - cur.getCount());
                    if (m > 0) { cur.grow(m); stack.shrink(m); s.setChanged(); moved = true; }
                }
            }
        }
        for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
            Slot s = slots.get(reverse ? end - 1 - k : start + k);
            // The game stops after the first empty slot it fills, but this keeps filling empty
            // slots until the stack runs out.
            if (s.getItem().isEmpty() && s.mayPlace(stack)) {
                s.setByPlayer(stack.split(Math.min(stack.getCount(), s.getMaxStackSize(stack))));
                s.setChanged();
                moved = true;
            }
        }
        return moved;
    }
}
