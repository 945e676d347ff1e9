/*
 * Syncs one board inside a contraption entity from server to client, identified by the entity id
 * and the board's position within that entity. Either part may be absent: full carries a complete
 * tag and state carries a nested BoardStatePayload. Each part is preceded by a presence boolean.
 * The nested state is encoded by calling BoardStatePayload.CODEC directly, so that payload's
 * layout is embedded here unchanged.
 */
package io.github.galranex.voltworks.network;

import io.github.galranex.voltworks.Voltworks;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.jetbrains.annotations.Nullable;

/// Sync for one board inside a contraption entity (entity id + position inside the entity)
public record ContraptionBoardPayload(int entity, BlockPos pos, @Nullable CompoundTag full,
        @Nullable BoardStatePayload state) implements CustomPacketPayload {

    public static final Type<ContraptionBoardPayload> TYPE = new Type<>(Voltworks.asResource("contraption_board"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ContraptionBoardPayload> CODEC =
            StreamCodec.of(ContraptionBoardPayload::write, ContraptionBoardPayload::read);

    private static void write(RegistryFriendlyByteBuf buf, ContraptionBoardPayload p) {
        buf.writeVarInt(p.entity);
        buf.writeBlockPos(p.pos);
        buf.writeBoolean(p.full != null);
        if (p.full != null) buf.writeNbt(p.full);
        buf.writeBoolean(p.state != null);
        if (p.state != null) BoardStatePayload.CODEC.encode(buf, p.state);
    }

    private static ContraptionBoardPayload read(RegistryFriendlyByteBuf buf) {
        int entity = buf.readVarInt();
        BlockPos pos = buf.readBlockPos();
        CompoundTag full = buf.readBoolean() ? buf.readNbt() : null;
        // Each flag must be read before its value, in the same full-then-state order that write
        // uses, or every later byte is misread.
        BoardStatePayload state = buf.readBoolean() ? BoardStatePayload.CODEC.decode(buf) : null;
        return new ContraptionBoardPayload(entity, pos, full, state);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
