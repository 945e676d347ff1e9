/*
 * Carries wall-wire route changes to the other side of the connection as one custom payload. CODEC
 * hands encoding to write and decoding to read, so both must keep the same field order.
 */
package io.github.galranex.voltworks.wallwire;

import com.george_vi.electroenergetics.foundation.nodes.InWorldNodeConnection;

import io.github.galranex.voltworks.Voltworks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Sync payload for routed wall-wires: a reset flag, added routes in full, and removed routes by node pair.
 */
public record WallRoutesPayload(
        boolean reset,
        List<WallRoute> added,
        List<InWorldNodeConnection> removed
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<WallRoutesPayload> TYPE =
            new CustomPacketPayload.Type<>(Voltworks.asResource("wall_routes"));

    public static final StreamCodec<RegistryFriendlyByteBuf, WallRoutesPayload> CODEC = StreamCodec.of(
            (buf, payload) -> payload.write(buf),
            WallRoutesPayload::read);

    /**
     * Mirrors write field for field; each count read from the buffer sizes its list before that
     * many entries are decoded.
     */
    private static WallRoutesPayload read(RegistryFriendlyByteBuf buf) {
        boolean reset = buf.readBoolean();
        int n = buf.readVarInt();
        List<WallRoute> added = new ArrayList<>(n);
        for (int i = 0; i < n; i++) added.add(WallRoute.read(buf));
        int m = buf.readVarInt();
        List<InWorldNodeConnection> removed = new ArrayList<>(m);
        // Java evaluates constructor arguments left to right, so node1 is read before node2,
        // matching the order write used.
        for (int i = 0; i < m; i++) removed.add(new InWorldNodeConnection(WallRoute.readNode(buf), WallRoute.readNode(buf)));
        return new WallRoutesPayload(reset, added, removed);
    }

    /**
     * Order is the reset flag, the count and full routes added, then the count and node pairs
     * removed.
     */
    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeBoolean(reset);
        buf.writeVarInt(added.size());
        for (WallRoute r : added) r.write(buf);
        buf.writeVarInt(removed.size());
        // Removed routes are sent only as their two nodes' id and position, with no cells, length
        // or colour.
        for (InWorldNodeConnection c : removed) {
            WallRoute.writeNode(buf, c.node1());
            WallRoute.writeNode(buf, c.node2());
        }
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
