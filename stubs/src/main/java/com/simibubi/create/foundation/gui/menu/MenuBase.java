// Stand-in for Create's MenuBase (host stand-in, written from the mod's calls).
package com.simibubi.create.foundation.gui.menu;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * A menu over a content holder {@code T}. The server side gets the holder; the client side makes it from the opening
 * buffer through {@link #createOnClient}. {@link #saveData} runs when the menu closes.
 */
public abstract class MenuBase<T> extends AbstractContainerMenu {
    public Player player;
    public Inventory playerInventory;
    public T contentHolder;

    protected MenuBase(MenuType<?> type, int id, Inventory inv, RegistryFriendlyByteBuf extraData) {
        super(type, id);
        init(inv, createOnClient(extraData));
    }

    protected MenuBase(MenuType<?> type, int id, Inventory inv, T contentHolder) {
        super(type, id);
        init(inv, contentHolder);
    }

    protected void init(Inventory inv, T contentHolderIn) {
        player = inv.player;
        playerInventory = inv;
        contentHolder = contentHolderIn;
        initAndReadInventory(contentHolder);
        addSlots();
        broadcastChanges();
    }

    protected abstract T createOnClient(RegistryFriendlyByteBuf extraData);

    protected abstract void initAndReadInventory(T contentHolder);

    protected abstract void addSlots();

    protected abstract void saveData(T contentHolder);

    /** The player's 27 inventory slots from ({@code x}, {@code y}) and the hotbar 58 pixels below. */
    protected void addPlayerSlots(int x, int y) {
        for (int hotbarSlot = 0; hotbarSlot < 9; ++hotbarSlot)
            addSlot(new Slot(playerInventory, hotbarSlot, x + hotbarSlot * 18, y + 58));
        for (int row = 0; row < 3; ++row)
            for (int col = 0; col < 9; ++col)
                addSlot(new Slot(playerInventory, col + row * 9 + 9, x + col * 18, y + row * 18));
    }

    @Override
    public void removed(Player playerIn) {
        super.removed(playerIn);
        saveData(contentHolder);
    }

    @Override
    public boolean stillValid(Player player) {
        if (contentHolder == null) return false;
        if (contentHolder instanceof SmartBlockEntity sbe) return sbe.canPlayerUse(player);
        if (contentHolder instanceof BlockEntity be)
            return !be.isRemoved() && player.distanceToSqr(be.getBlockPos().getX() + .5, be.getBlockPos().getY() + .5, be.getBlockPos().getZ() + .5) <= 64;
        return true;
    }
}
