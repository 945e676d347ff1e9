/*
 * Stores a table's schematic, a one-slot holder inventory and the last-synced power of its device.
 * On the server, each tick reads the device's power and resyncs only on notable changes. Menus are
 * opened by screen index through createMenu, and sendToMenu writes the opening buffer the menus
 * read on the client. readFromItem and writeToItem copy the schematic between the table and the
 * slot item. Save data always holds schematic and power, and the holder item only outside client
 * packets.
 */
package io.github.galranex.voltworks.circuits.editor;

import com.george_vi.electroenergetics.devices.device.DevicesSavedData;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import io.github.galranex.voltworks.Voltworks;
import io.github.galranex.voltworks.circuits.CircuitTags;
import io.github.galranex.voltworks.circuits.schematic.CircuitSchematic;
import io.github.galranex.voltworks.circuits.schematic.CircuitSchematicItem;
import io.github.galranex.voltworks.circuits.schematic.ISchematicHolder;
import io.github.galranex.voltworks.registry.VoltworksBlockEntities;
import io.github.galranex.voltworks.registry.VoltworksItems;
import io.github.galranex.voltworks.registry.VoltworksMenus;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The design table's block entity: the schematic being drawn and its name, a one-slot holder for
 * a schematic item, and the power its device draws (synced for the glow).
 */
public class CircuitDesignTableBlockEntity extends SmartBlockEntity
        implements IMultiScreenHandlerFactory, ISchematicHolder, IMenuContent {

    /**
     * Screen indexes understood by createMenu; the block opens MAIN_SCREEN on right-click.
     */
    public static final int MAIN_SCREEN = 0;
    public static final int EDIT_SCREEN = 1;
    public static final int LOAD_SCREEN = 2;

    /**
     * Forwarding setChanged marks the block entity dirty whenever the slot changes, so its item is
     * saved.
     */
    public final SimpleContainer inventory = new SimpleContainer(1) {
        @Override
        public void setChanged() {
            super.setChanged();
            CircuitDesignTableBlockEntity.this.setChanged();
        }
    };
    /**
     * Starts as an empty schematic; setSchematic, readFromItem and readClient replace the object
     * as a whole.
     */
    private CircuitSchematic schematic = new CircuitSchematic();
    /**
     * Watts as of the last sync; only the server tick and readClient change it.
     */
    private double power;

    public CircuitDesignTableBlockEntity(BlockPos pos, BlockState state) {
        super(VoltworksBlockEntities.DESIGN_TABLE_BE.get(), pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    /** Watts the table's device draws, as last synced. */
    public double power() {
        return power;
    }

    @Override
    public void tick() {
        super.tick();
        // The device is only looked up on the server, so the client keeps the synced value.
        if (!(level instanceof ServerLevel server))
            return;
        // With no device at this position the table counts as drawing 0 W.
        CircuitDesignTableDevice device = DevicesSavedData.load(server).getDevice(worldPosition, CircuitDesignTableDevice.class);
        double now = device == null ? 0 : device.power();
        // NaN or infinite readings count as 0, so they are neither compared nor synced.
        if (!Double.isFinite(now))
            now = 0;
        // Small flickers are not resent.
        if (Math.abs(now - power) > 0.5 || (now == 0) != (power == 0)) {
            // Example: 10.0 → 10.4 W is not resent, 10.0 → 10.6 W is, and 0.3 → 0 W is resent
            // because whether the value is zero changed.
            power = now;
            sendData();
        }
    }

    // ISchematicHolder

    @Override
    public CircuitSchematic getSchematic() {
        return schematic;
    }

    @Override
    public void setSchematic(CircuitSchematic schematic) {
        this.schematic = schematic;
        // notifyUpdate gets the replaced schematic saved and sent to clients.
        notifyUpdate();
    }

    @Override
    public @NotNull String getSchematicName() {
        String name = schematic.getName();
        // A schematic without a name reads as empty text, keeping the @NotNull contract.
        return name == null ? "" : name;
    }

    @Override
    public void setSchematicName(String schematicName) {
        // The name is changed on the current schematic object, so a later setSchematic or
        // readFromItem discards it.
        schematic.setName(schematicName);
    }

    /** Loads the schematic carried by the holder slot's item, if it has one. */
    public void readFromItem(Container container) {
        CompoundTag tag = CircuitSchematicItem.getSchematic(container.getItem(0));
        // An empty slot, a non-schematic item or an unset level leaves the table unchanged.
        if (tag == null || level == null)
            return;
        // The slot item's schematic replaces the table's own completely.
        schematic = CircuitSchematic.fromNbt(level.registryAccess(), tag);
        notifyUpdate();
    }

    /**
     * Writes the table's schematic onto the holder slot's item: a schematic item or another
     * schematic holder; creative players may also write straight onto a board.
     */
    public void writeToItem(Container container, boolean creative) {
        ItemStack stack = container.getItem(0);
        // Nothing is written when the slot is empty or the level is not set yet.
        if (stack.isEmpty() || level == null)
            return;
        // Accepts schematic items, items tagged as schematic holders, and, only for creative
        // players, board items.
        boolean holder = stack.getItem() instanceof CircuitSchematicItem || stack.is(CircuitTags.CIRCUIT_SCHEMATIC_HOLDER)
                || (creative && stack.is(VoltworksItems.BOARD_ITEM.get()));
        if (!holder)
            return;
        // The whole table schematic overwrites whatever the item held.
        CircuitSchematicItem.setSchematic(stack, schematic.serializeNbt(level.registryAccess()));
        // For the table's own inventory this also marks the block entity dirty through the
        // overridden setChanged.
        container.setChanged();
    }

    // IMenuContent

    private CompoundTag writeClientTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // Uses the same "Schematic" and "Power" keys as write, so readClient parses both the menu
        // tag and saved data.
        tag.put("Schematic", schematic.serializeNbt(registries));
        tag.putDouble("Power", power);
        return tag;
    }

    @Override
    public void sendToMenu(RegistryFriendlyByteBuf buf) {
        // Position first, then the tag, as the menus read them.
        buf.writeBlockPos(worldPosition);
        // The tag is serialized with the buffer's registry access, the same registries the menu
        // reads it with.
        buf.writeNbt(writeClientTag(buf.registryAccess()));
    }

    @Override
    public void readClient(CompoundTag tag, HolderLookup.Provider registries) {
        try {
            // A schematic that fails to parse is logged and replaced with an empty one, so opening
            // a menu or loading the table does not crash.
            schematic = CircuitSchematic.fromNbt(registries, tag.getCompound("Schematic"));
        } catch (RuntimeException e) {
            Voltworks.LOGGER.warn("Failed to read design table schematic at {}", worldPosition, e);
            schematic = new CircuitSchematic();
        }
        // A missing "Power" key reads as 0.
        power = tag.getDouble("Power");
    }

    // IMultiScreenHandlerFactory

    @Override
    public Component getDisplayName() {
        // Shared title for every screen this factory opens.
        return Component.translatable("block.voltworks.circuit_design_table");
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int syncId, Inventory playerInventory, Player player, int menuIndex) {
        // Each index maps to its menu type with this block entity as the holder; any other index
        // gives null and no menu opens.
        return switch (menuIndex) {
            case MAIN_SCREEN -> new CircuitDesignTableMenu(VoltworksMenus.CIRCUIT_DESIGN_TABLE.get(), syncId, playerInventory, this);
            case EDIT_SCREEN -> new CircuitDesignTableEditMenu(VoltworksMenus.CIRCUIT_DESIGN_TABLE_EDIT.get(), syncId, playerInventory, this);
            case LOAD_SCREEN -> new CircuitDesignTableLoadMenu(VoltworksMenus.CIRCUIT_DESIGN_TABLE_LOAD.get(), syncId, playerInventory, this);
            default -> null;
        };
    }

    // Persistence and sync

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // Schematic and power go into both saves and client packets.
        tag.put("Schematic", schematic.serializeNbt(registries));
        tag.putDouble("Power", power);
        // The holder item is saved only on disk, never sent in client packets.
        if (!clientPacket) {
            ItemStack held = inventory.getItem(0);
            if (!held.isEmpty())
                tag.put("Holder", held.save(registries));
        }
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // Shared keys are parsed through readClient, so a bad schematic in a save falls back to an
        // empty one too.
        readClient(tag, registries);
        // Full loads reset the slot; a save without "Holder" clears it to EMPTY rather than
        // leaving a stale item.
        if (!clientPacket)
            inventory.setItem(0, tag.contains("Holder")
                    ? ItemStack.parseOptional(registries, tag.getCompound("Holder")) : ItemStack.EMPTY);
    }
}
