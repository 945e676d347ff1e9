package io.github.galranex.voltworks.circuits.editor;

import com.simibubi.create.foundation.gui.menu.MenuBase;

import io.github.galranex.voltworks.circuits.schematic.ISchematicHolder;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Base of the design table's menus and the board edit menu: a menu over a block entity that
 * holds a schematic. The opening buffer carries the position and the holder's client tag, which
 * the client copy of the block entity reads.
 */
public abstract class AbstractCircuitDesignTableMenu<T extends BlockEntity & ISchematicHolder & IMenuContent>
        extends MenuBase<T> {

    protected AbstractCircuitDesignTableMenu(MenuType<?> type, int id, Inventory inv, RegistryFriendlyByteBuf extraData) {
        super(type, id, inv, extraData);
    }

    protected AbstractCircuitDesignTableMenu(MenuType<?> type, int id, Inventory inv, T holder) {
        super(type, id, inv, holder);
    }

    /** The block entity class this menu works on. */
    protected abstract Class<T> holderClass();

    @Override
    protected @Nullable T createOnClient(RegistryFriendlyByteBuf extraData) {
        BlockPos pos = extraData.readBlockPos();
        CompoundTag tag = extraData.readNbt();
        Level level = Minecraft.getInstance().level;
        if (level == null)
            return null;
        BlockEntity be = level.getBlockEntity(pos);
        if (!holderClass().isInstance(be))
            return null;
        T holder = holderClass().cast(be);
        if (tag != null)
            holder.readClient(tag, extraData.registryAccess());
        return holder;
    }

    @Override
    protected void initAndReadInventory(T contentHolder) {
    }

    @Override
    protected void addSlots() {
    }

    @Override
    protected void saveData(T contentHolder) {
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }
}
