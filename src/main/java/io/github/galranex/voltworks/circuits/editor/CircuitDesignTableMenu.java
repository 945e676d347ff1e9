/*
 * Builds the table's main menu around the table's one-slot container and moves stacks on
 * shift-click between that slot and the player's inventory.
 */
package io.github.galranex.voltworks.circuits.editor;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** The design table's main menu: the schematic holder slot above the player's inventory. */
public class CircuitDesignTableMenu extends AbstractCircuitDesignTableMenu<CircuitDesignTableBlockEntity> {
    /**
     * Slot position in panel pixels; the screen draws the slot's frame from the same values.
     */
    public static final int HOLDER_X = 80;
    public static final int HOLDER_Y = 35;

    public CircuitDesignTableMenu(MenuType<?> type, int id, Inventory inv, RegistryFriendlyByteBuf extraData) {
        super(type, id, inv, extraData);
    }

    public CircuitDesignTableMenu(MenuType<?> type, int id, Inventory inv, CircuitDesignTableBlockEntity table) {
        super(type, id, inv, table);
    }

    @Override
    protected Class<CircuitDesignTableBlockEntity> holderClass() {
        return CircuitDesignTableBlockEntity.class;
    }

    /** The holder slot's container (a blank one when the table could not be found). */
    public Container inventory() {
        // Falls back to a static single-slot container, so the slot can still be built when no
        // table is bound.
        return contentHolder != null ? contentHolder.inventory : EMPTY;
    }

    private static final Container EMPTY = new SimpleContainer(1);

    @Override
    protected void addSlots() {
        addSlot(new Slot(inventory(), 0, HOLDER_X, HOLDER_Y));
        // The holder slot is added first, which quickMoveStack relies on when it treats index 0 as
        // the holder.
        addPlayerSlots(8, 84);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem())
            return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        // The copy tells the caller what moved; an empty result tells it to stop repeating the
        // move.
        ItemStack before = stack.copy();
        // Slot 0 is the holder; the rest is the player's inventory.
        boolean moved = index == 0
                ? moveItemStackTo(stack, 1, slots.size(), true)
                : moveItemStackTo(stack, 0, 1, false);
        if (!moved)
            return ItemStack.EMPTY;
        // An emptied slot is cleared; otherwise it is marked changed so the remaining count is
        // kept.
        if (stack.isEmpty())
            slot.set(ItemStack.EMPTY);
        else
            slot.setChanged();
        return before;
    }
}
