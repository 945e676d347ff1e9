package io.github.galranex.voltworks.wallwire;

import com.george_vi.electroenergetics.foundation.nodes.InWorldNodeConnection;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Pushes the wall routes to the clients: the full set to one player, and single additions and removals to
 * every player in the dimension.
 */
public final class WallWireSync {
    private WallWireSync() {
    }

    /**
     * The flag is true only for this full send. The routes are copied into a new list, so the
     * payload holds a snapshot of them.
     */
    public static void sendAll(ServerPlayer player) {
        WallWireData data = WallWireData.get(player.serverLevel());
        PacketDistributor.sendToPlayer(player,
                new WallRoutesPayload(true, new ArrayList<>(data.all()), List.of()));
    }

    /**
     * A single route is added for every player in the dimension, with the flag false.
     */
    static void added(ServerLevel level, WallRoute route) {
        PacketDistributor.sendToPlayersInDimension(level,
                new WallRoutesPayload(false, List.of(route), List.of()));
    }

    /**
     * A removal is identified by its connection alone.
     */
    static void removed(ServerLevel level, InWorldNodeConnection connection) {
        PacketDistributor.sendToPlayersInDimension(level,
                new WallRoutesPayload(false, List.of(), List.of(connection)));
    }
}
