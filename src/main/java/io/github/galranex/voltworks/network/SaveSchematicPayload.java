/*
 * Client-to-server schematic request for a design table or a board, in one of three modes: save a
 * tag with an optional name, load from the menu's item, or write to that item. The two factories
 * build the tagged and tag-less shapes. write and read encode a union whose first boolean picks
 * the branch. The handler checks for a server player, a loaded position and a still-valid open
 * menu whose content holder is the block entity at pos. It then dispatches on the block entity's
 * type.
 */
package io.github.galranex.voltworks.network;

import com.simibubi.create.foundation.gui.menu.MenuBase;

import io.github.galranex.voltworks.Voltworks;
import io.github.galranex.voltworks.board.BoardBlockEntity;
import io.github.galranex.voltworks.circuits.editor.CircuitDesignTableBlockEntity;
import io.github.galranex.voltworks.circuits.editor.CircuitDesignTableMenu;
import io.github.galranex.voltworks.circuits.editor.IMultiScreenHandlerFactory;
import io.github.galranex.voltworks.circuits.schematic.CircuitSchematic;
import io.github.galranex.voltworks.circuits.schematic.ISchematicHolder;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.Nullable;

public record SaveSchematicPayload(BlockPos pos,
        @Nullable CompoundTag nbt, @Nullable String name,
        boolean load) implements CustomPacketPayload {

    public static final Type<SaveSchematicPayload> TYPE = new Type<>(Voltworks.asResource("save_schematic"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SaveSchematicPayload> CODEC =
            StreamCodec.of(
                    (buf, p) -> p.write(buf),
                    SaveSchematicPayload::read
            );

    /**
     * Builds the tag-less form, which the handler treats as an item transfer: load true reads the
     * table's schematic from the item, false writes it to the item.
     */
    public static <T extends BlockEntity & ISchematicHolder> SaveSchematicPayload action(T blockEntity, boolean load) {
        return new SaveSchematicPayload(blockEntity.getBlockPos(), null, null, load);
    }

    /**
     * Serializes with the block entity's level registry access, so the block entity must already
     * be in a level. The result always has load false.
     */
    public static <T extends BlockEntity & ISchematicHolder> SaveSchematicPayload save(
            T blockEntity, @Nullable String name, CircuitSchematic schematic
    ) {
        return new SaveSchematicPayload(blockEntity.getBlockPos(),
                schematic.serializeNbt(blockEntity.getLevel().registryAccess()), name, false
        );
    }

    private static SaveSchematicPayload read(RegistryFriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        // The first boolean says whether a tag follows. With a tag, the load flag is never on the
        // wire and decodes as false, so a save can never also request a load.
        if (buf.readBoolean()) {
            CompoundTag nbt = buf.readNbt();
            String name = null;
            if (buf.readBoolean()) {
                name = buf.readUtf();
            }
            return new SaveSchematicPayload(pos, nbt, name, false);
        } else {
            return new SaveSchematicPayload(pos, null, null, buf.readBoolean());
        }
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
        // Mirrors read: in the tag branch load is dropped, and name gets its own presence flag, so
        // a null name is restored as null.
        buf.writeBoolean(nbt != null);
        if (nbt != null) {
            buf.writeNbt(nbt);
            buf.writeBoolean(name != null);
            if (name != null) {
                buf.writeUtf(name);
            }
        } else {
            buf.writeBoolean(load);
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (!player.level().isLoaded(pos)) return;

        if (!(player.containerMenu instanceof MenuBase<?> menu) || !menu.stillValid(player)) {
            return;
        }

        var blockEntity = player.serverLevel().getBlockEntity(pos);
        if (blockEntity != null && menu.contentHolder == blockEntity) {
            if (blockEntity instanceof CircuitDesignTableBlockEntity tileEntity) {
                // A tag overwrites the table's existing schematic in place and sets its name,
                // which may be null.
                if (nbt != null) {
                    tileEntity.getSchematic().deserializeNbt(player.serverLevel().registryAccess(), nbt);
                    tileEntity.setSchematicName(name);
                    tileEntity.notifyUpdate();
                    // Reopens the main screen after replacing the schematic and marking the table for
                    // update.
                    IMultiScreenHandlerFactory.openScreen(player, tileEntity, tileEntity::sendToMenu, CircuitDesignTableBlockEntity.MAIN_SCREEN);
                } else if (menu instanceof CircuitDesignTableMenu dtMenu) {
                    // Tag-less requests act on the menu's inventory, so they need the concrete
                    // CircuitDesignTableMenu. writeToItem is also told whether the player is in
                    // creative mode.
                    if (load) {
                        tileEntity.readFromItem(dtMenu.inventory());
                    } else {
                        tileEntity.writeToItem(dtMenu.inventory(), player.isCreative());
                    }
                }
            } else if (blockEntity instanceof BoardBlockEntity boardEntity) {
                // On a board, a schematic is applied only from a tagged request by a creative
                // player. It builds a new schematic object rather than deserializing into the
                // board's current one.
                if (player.isCreative() && nbt != null) {
                    boardEntity.setSchematic(CircuitSchematic.fromNbt(player.serverLevel().registryAccess(), nbt));
                }
            }
            return;
        }
    }
}
