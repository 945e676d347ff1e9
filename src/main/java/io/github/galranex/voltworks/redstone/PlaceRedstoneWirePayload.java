/*
 * Carries the player's clicked wall points from client to server as a count followed by one long
 * position and one 16-bit local value per point. On arrival, a server player hands the decoded
 * list to RedstoneWirePlacement, which does all the checking.
 */
package io.github.galranex.voltworks.redstone;

import io.github.galranex.voltworks.Voltworks;
import io.github.galranex.voltworks.wallwire.WallCell;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → server: place one redstone cable through the clicked points.
 */
public record PlaceRedstoneWirePayload(List<WallCell> points) implements CustomPacketPayload {
    /** Upper bound on the number of points read from the network. */
    public static final int MAX_POINTS = 512;

    public static final Type<PlaceRedstoneWirePayload> TYPE =
            new Type<>(Voltworks.asResource("place_redstone_wire"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PlaceRedstoneWirePayload> CODEC =
            StreamCodec.of((buf, p) -> p.write(buf), buf -> read(buf));

    private static PlaceRedstoneWirePayload read(RegistryFriendlyByteBuf buf) {
        // The announced count is capped at MAX_POINTS, so a count of 10000 still allocates and
        // reads at most 512 points.
        int n = Math.min(buf.readVarInt(), MAX_POINTS);
        List<WallCell> points = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // Masking the signed short with 0xFFFF restores the unsigned 0 to 65535 local value,
            // so a short read as -1 becomes 65535.
            points.add(WallCell.unpack(buf.readLong(), buf.readShort() & 0xFFFF));
        }
        return new PlaceRedstoneWirePayload(points);
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(points.size());
        for (WallCell c : points) {
            buf.writeLong(c.pos().asLong());
            buf.writeShort(c.packLocal());
        }
    }

    public static void handle(PlaceRedstoneWirePayload payload, IPayloadContext context) {
        // Placement runs only when the sender is a ServerPlayer; any other context is ignored.
        if (context.player() instanceof ServerPlayer player) RedstoneWirePlacement.place(player, payload);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
