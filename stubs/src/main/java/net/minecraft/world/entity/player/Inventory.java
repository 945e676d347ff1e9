// Stand-in for Minecraft's player Inventory (host stand-in, written from the mod's calls).
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36, SLOT_OFFHAND = 40;
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;

    public Inventory(Player player) { this.player = player; }

    public net.minecraft.network.chat.Component getName() { return net.minecraft.network.chat.Component.translatable("container.inventory"); }
    public net.minecraft.network.chat.Component getDisplayName() { return getName(); }
    public ItemStack getSelected() { return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY; }
    public static boolean isHotbarSlot(int i) { return i >= 0 && i < 9; }

    @Override public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }
    @Override public boolean isEmpty() {
        for (NonNullList<ItemStack> l : compartments) for (ItemStack s : l) if (!s.isEmpty()) return false;
        return true;
    }
    private NonNullList<ItemStack> listFor(int[] slot) {
        for (NonNullList<ItemStack> l : compartments) {
            if (slot[0] < l.size()) return l;
            slot[0] -= l.size();
        }
        return null;
    }
    @Override public ItemStack getItem(int slot) {
        int[] s = {slot};
        NonNullList<ItemStack> l = listFor(s);
        return l == null ? ItemStack.EMPTY : l.get(s[0]);
    }
    @Override public void setItem(int slot, ItemStack stack) {
        int[] s = {slot};
        NonNullList<ItemStack> l = listFor(s);
        if (l != null) l.set(s[0], stack);
    }
    @Override public ItemStack removeItem(int slot, int count) {
        ItemStack s = getItem(slot);
        return s.isEmpty() ? ItemStack.EMPTY : s.split(count);
    }
    @Override public ItemStack removeItemNoUpdate(int slot) {
        ItemStack s = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return s;
    }
    public void removeItem(ItemStack stack) {
        for (NonNullList<ItemStack> l : compartments)
            for (int i = 0; i < l.size(); i++) if (l.get(i) == stack) { l.set(i, ItemStack.EMPTY); return; }
    }
    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i;
        return -1;
    }
    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpace(getSelected(), stack)) return selected;
        if (hasRemainingSpace(offhand.get(0), stack)) return SLOT_OFFHAND;
        for (int i = 0; i < items.size(); i++) if (hasRemainingSpace(items.get(i), stack)) return i;
        return -1;
    }
    private boolean hasRemainingSpace(ItemStack a, ItemStack b) {
        return !a.isEmpty() && ItemStack.isSameItemSameComponents(a, b) && a.isStackable() && a.getCount() < a.getMaxStackSize();
    }
    /** Merges into matching stacks, then free slots; shrinks the given stack by what went in. */
    public boolean add(ItemStack stack) { return add(-1, stack); }
    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (slot >= 0) {
            if (!getItem(slot).isEmpty()) return false;
            setItem(slot, stack.copyAndClear());
            return true;
        }
        while (!stack.isEmpty()) {
            int i = getSlotWithRemainingSpace(stack);
            if (i >= 0) {
                ItemStack cur = getItem(i);
                int m = Math.min(stack.getCount(), cur.getMaxStackSize() - cur.getCount());
                cur.grow(m);
                stack.shrink(m);
                continue;
            }
            int f = getFreeSlot();
            // A full inventory returns false here even for a creative player, unlike Minecraft,
            // which empties the stack and reports success for a player with infinite materials.
            if (f < 0) return false;
            items.set(f, stack.copyAndClear());
        }
        return true;
    }
    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
        if (!stack.isEmpty()) player.drop(stack, false);
    }
    public boolean contains(ItemStack stack) {
        for (NonNullList<ItemStack> l : compartments) for (ItemStack s : l) if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack)) return true;
        return false;
    }
    public boolean contains(TagKey<Item> tag) {
        for (NonNullList<ItemStack> l : compartments) for (ItemStack s : l) if (!s.isEmpty() && s.is(tag)) return true;
        return false;
    }
    /** Each item's inventoryTick, as the player's tick runs it. */
    public void tick() {
        // The selected flag is true here only for the main list's selected index, unlike
        // Minecraft, which passes index == selected for the armour and offhand lists too.
        for (NonNullList<ItemStack> l : compartments)
            for (int i = 0; i < l.size(); i++)
                if (!l.get(i).isEmpty()) l.get(i).inventoryTick(player.level(), player, i, l == items && i == selected);
    }
    /**
     * Does nothing here, unlike Minecraft, which counts each change.
     */
    @Override public void setChanged() {}
    /**
     * Never refuses here, unlike Minecraft, which rejects a removed owner or a player too far
     * away.
     */
    @Override public boolean stillValid(Player p) { return true; }
    @Override public void clearContent() { for (NonNullList<ItemStack> l : compartments) for (int i = 0; i < l.size(); i++) l.set(i, ItemStack.EMPTY); }
}
