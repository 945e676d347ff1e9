/*
 * Sends cable state from server to client as one message holding a reset flag and three lists: new
 * wires, removed link keys and power updates. write and read must walk the fields in the same
 * order, and the decoded message is handed to ClientRedstoneWires.
 */
package io.github.galranex.voltworks.redstone;

import io.github.galranex.voltworks.Voltworks;
import io.github.galranex.voltworks.redstone.client.ClientRedstoneWires;
import io.github.galranex.voltworks.wallwire.WallCell;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server → client: cable state with power values. {@link #reset} → replace
 * everything; otherwise incremental add/remove and power updates.
 */
public record RedstoneWiresPayload(
        boolean reset,
        List<Wire> added,
        List<RedstoneLinks.Key> removed,
        List<Power> powers
) implements CustomPacketPayload {
    public static final Type<RedstoneWiresPayload> TYPE =
            new Type<>(Voltworks.asResource("redstone_wires"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RedstoneWiresPayload> CODEC =
            StreamCodec.of((buf, p) -> p.write(buf), buf -> read(buf));

    public record Wire(List<WallCell> cells, int power) {
    }

    public record Power(RedstoneLinks.Key key, int power) {
    }

    private static RedstoneWiresPayload read(RegistryFriendlyByteBuf buf) {
        boolean reset = buf.readBoolean();
        // Each added wire is its cell count, then per cell a long position and a 16-bit local
        // value, then one byte of power.
        int n = buf.readVarInt();
        List<Wire> added = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            int m = buf.readVarInt();
            List<WallCell> cells = new ArrayList<>(m);
            for (int j = 0; j < m; j++)
                cells.add(WallCell.unpack(buf.readLong(), buf.readShort() & 0xFFFF));
            // Power fits in a signed byte because the server clamps it to 0 through 15 before
            // storing it.
            added.add(new Wire(cells, buf.readByte()));
        }
        int k = buf.readVarInt();
        List<RedstoneLinks.Key> removed = new ArrayList<>(k);
        for (int i = 0; i < k; i++) removed.add(readKey(buf));
        int q = buf.readVarInt();
        List<Power> powers = new ArrayList<>(q);
        for (int i = 0; i < q; i++) powers.add(new Power(readKey(buf), buf.readByte()));
        return new RedstoneWiresPayload(reset, added, removed, powers);
    }

    /**
     * Keys are read in the order writeKey writes them: source position, source face, target
     * position, target face.
     */
    private static RedstoneLinks.Key readKey(RegistryFriendlyByteBuf buf) {
        // Faces travel as their one-byte 3D data value, which from3DDataValue turns back into a
        // Direction.
        return new RedstoneLinks.Key(buf.readBlockPos(), Direction.from3DDataValue(buf.readByte()),
                buf.readBlockPos(), Direction.from3DDataValue(buf.readByte()));
    }

    private static void writeKey(RegistryFriendlyByteBuf buf, RedstoneLinks.Key key) {
        buf.writeBlockPos(key.src());
        buf.writeByte(key.srcFace().get3DDataValue());
        buf.writeBlockPos(key.dst());
        buf.writeByte(key.dstFace().get3DDataValue());
    }

    private void write(RegistryFriendlyByteBuf buf) {
        // Sections go out in the order read expects: reset, wires, removals, powers. Changing only
        // one side misreads every later field.
        buf.writeBoolean(reset);
        buf.writeVarInt(added.size());
        for (Wire w : added) {
            buf.writeVarInt(w.cells.size());
            for (WallCell c : w.cells) {
                buf.writeLong(c.pos().asLong());
                buf.writeShort(c.packLocal());
            }
            buf.writeByte(w.power);
        }
        buf.writeVarInt(removed.size());
        for (RedstoneLinks.Key key : removed) writeKey(buf, key);
        buf.writeVarInt(powers.size());
        for (Power p : powers) {
            // A power update is a key followed by the new signal byte.
            writeKey(buf, p.key);
            buf.writeByte(p.power);
        }
    }

    public static void handle(RedstoneWiresPayload payload, IPayloadContext context) {
        // Decoding is finished before this runs; applying the lists, including what reset means,
        // is left to ClientRedstoneWires.
        ClientRedstoneWires.apply(payload);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
