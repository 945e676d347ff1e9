package io.github.galranex.voltworks.wallwire;

import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;

import io.github.galranex.voltworks.Voltworks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * C2S: asks the server to lay a wall-carried wire between two nodes along the given route of {@link WallCell}s. The server side is
 * handled by {@link WallWirePlacement}.
 */
public record PlaceWallWirePayload(InWorldNode start, InWorldNode end, List<WallCell> points) implements CustomPacketPayload {
    /** At most this many route cells are read from one packet. */
    public static final int MAX_POINTS = 512;

    public static final CustomPacketPayload.Type<PlaceWallWirePayload> TYPE =
        new CustomPacketPayload.Type<>(Voltworks.asResource("place_wall_wire"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PlaceWallWirePayload> CODEC = StreamCodec.of(
        (buf, payload) -> payload.write(buf),
        buf -> read(buf)
    );

    /** Decode a payload off the wire; the cell count is clamped to {@link #MAX_POINTS}. */
    private static PlaceWallWirePayload read(RegistryFriendlyByteBuf buf) {
        InWorldNode start = WallRoute.readNode(buf);
        InWorldNode end = WallRoute.readNode(buf);
        // Clamping bounds both the list allocation and the read loop, whatever count the client
        // sends.
        int n = Math.min(buf.readVarInt(), MAX_POINTS);
        List<WallCell> points = new ArrayList<>(n);
        // The mask undoes the sign extension of readShort, giving the 0..65535 value that unpack
        // expects.
        for (int i = 0; i < n; i++) points.add(WallCell.unpack(buf.readLong(), buf.readShort() & 0xFFFF));
        return new PlaceWallWirePayload(start, end, points);
    }

    private void write(RegistryFriendlyByteBuf buf) {
        WallRoute.writeNode(buf, start);
        WallRoute.writeNode(buf, end);
        buf.writeVarInt(points.size());
        // Each cell costs one long for its block and one short for face and pixel, 10 bytes in
        // all.
        for (WallCell c : points) { buf.writeLong(c.pos().asLong()); buf.writeShort(c.packLocal()); }
    }

    public static void handle(PlaceWallWirePayload payload, IPayloadContext context) {
        // Only server-side player contexts are handled; any other context is ignored.
        if (context.player() instanceof ServerPlayer player) WallWirePlacement.place(player, payload);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
