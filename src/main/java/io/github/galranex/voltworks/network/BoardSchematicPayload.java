/*
 * Carries a board position and a schematic as a compound tag from server to client, where the
 * registration passes it to the client-side schematic handler. The composite codec writes the
 * position and then the tag, and decodes them in that same order.
 */
package io.github.galranex.voltworks.network;

import io.github.galranex.voltworks.Voltworks;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record BoardSchematicPayload(BlockPos pos, CompoundTag tag) implements CustomPacketPayload {
    public static final Type<BoardSchematicPayload> TYPE = new Type<>(Voltworks.asResource("board_schematic"));
    public static final StreamCodec<RegistryFriendlyByteBuf, BoardSchematicPayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, BoardSchematicPayload::pos,
            ByteBufCodecs.COMPOUND_TAG, BoardSchematicPayload::tag,
            BoardSchematicPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
