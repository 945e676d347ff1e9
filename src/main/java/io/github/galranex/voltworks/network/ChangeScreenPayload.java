/*
 * Client-to-server request to switch the open circuit design table menu to another screen by
 * index. The handler acts only for a server player whose position is loaded and whose open menu is
 * a still-valid design table menu. That menu's content holder must be the very block entity at
 * pos. It then reopens the table through IMultiScreenHandlerFactory with the requested index.
 */
package io.github.galranex.voltworks.network;

import io.github.galranex.voltworks.Voltworks;
import io.github.galranex.voltworks.circuits.editor.AbstractCircuitDesignTableMenu;
import io.github.galranex.voltworks.circuits.editor.CircuitDesignTableBlockEntity;
import io.github.galranex.voltworks.circuits.editor.IMultiScreenHandlerFactory;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ChangeScreenPayload(BlockPos pos, int screenIndex) implements CustomPacketPayload {
    public static final Type<ChangeScreenPayload> TYPE = new Type<>(Voltworks.asResource("change_screen"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ChangeScreenPayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC,
            ChangeScreenPayload::pos,
            ByteBufCodecs.VAR_INT,
            ChangeScreenPayload::screenIndex,
            ChangeScreenPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext context) {
        // Every guard returns silently, so a stale or mismatched request is simply dropped with no
        // reply to the client.
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (!player.level().isLoaded(pos)) return;

        if (!(player.containerMenu instanceof AbstractCircuitDesignTableMenu<?> menu) || !menu.stillValid(player)) {
            return;
        }

        // The identity check ties the request to the table the player actually has open, so a
        // position naming some other table is ignored. screenIndex is passed on to openScreen
        // without a range check here.
        if (player.level().getBlockEntity(pos) instanceof CircuitDesignTableBlockEntity blockEntity
                && menu.contentHolder == blockEntity) {
            IMultiScreenHandlerFactory.openScreen(player, blockEntity, blockEntity::sendToMenu, screenIndex);
            return;
        }
    }
}
