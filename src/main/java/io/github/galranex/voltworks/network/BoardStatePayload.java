/*
 * Encodes one step of a board's state for the client: a version, a list of per-component property
 * changes, optional temperature and burnt arrays, and a light level. Write and read are
 * hand-written mirrors of each other. Each optional array is preceded by a presence boolean that
 * the reader consumes before it decides whether to read any data, so the field order in the two
 * methods must stay identical. The same codec is also reused inside ContraptionBoardPayload, so
 * any change here changes that wire format too.
 */
package io.github.galranex.voltworks.network;

import io.github.galranex.voltworks.Voltworks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/// A state update for one board block entity, keyed by position
public record BoardStatePayload(BlockPos pos, int version,
        List<Change> changes, float @Nullable [] temperatures, int @Nullable [] burnt,
        int light) implements CustomPacketPayload {

    public static final Type<BoardStatePayload> TYPE = new Type<>(Voltworks.asResource("board_state"));
    public static final StreamCodec<RegistryFriendlyByteBuf, BoardStatePayload> CODEC =
            StreamCodec.of(
                    (buf, p) -> p.write(buf),
                    buf -> read(buf)
            );

    /**
     * Reads fields in exactly the order write emits them. A false presence flag leaves
     * temperatures or burnt null rather than an empty array, so absent and empty stay distinct
     * after the round trip.
     */
    private static BoardStatePayload read(RegistryFriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        int version = buf.readVarInt();
        int n = buf.readVarInt();
        List<Change> changes = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // Each change is read as a varint component index, then a resource location, then an
            // NBT tag, matching the loop in write.
            changes.add(new Change(buf.readVarInt(), buf.readResourceLocation(), buf.readNbt()));
        }
        float[] temps = null;
        if (buf.readBoolean()) {
            temps = new float[buf.readVarInt()];
            for (int i = 0; i < temps.length; i++) temps[i] = buf.readFloat();
        }
        int[] burnt = buf.readBoolean() ? buf.readVarIntArray() : null;
        // Light travels as one byte: writeByte keeps the low 8 bits and readByte sign-extends
        // them, so only values from -128 to 127 come back unchanged.
        int light = buf.readByte();
        return new BoardStatePayload(pos, version, changes, temps, burnt, light);
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
        buf.writeVarInt(version);
        buf.writeVarInt(changes.size());
        for (Change change : changes) {
            buf.writeVarInt(change.component);
            buf.writeResourceLocation(change.property);
            buf.writeNbt(change.value);
        }
        buf.writeBoolean(temperatures != null);
        if (temperatures != null) {
            buf.writeVarInt(temperatures.length);
            for (float t : temperatures) buf.writeFloat(t);
        }
        buf.writeBoolean(burnt != null);
        if (burnt != null) {
            buf.writeVarIntArray(burnt);
        }
        buf.writeByte(light);
    }

    /**
     * Light is not considered here, so a payload that differs from the last one only in light
     * still counts as empty.
     */
    public boolean isEmpty() {
        return changes.isEmpty() && temperatures == null && burnt == null;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public record Change(int component, ResourceLocation property, CompoundTag value) {}
}
