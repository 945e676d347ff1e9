/*
 * Turns link changes into RedstoneWiresPayload messages. A joining player gets one reset message
 * listing every link of their level, while additions, removals and power changes go as small
 * incremental messages to every player in the affected dimension.
 */
package io.github.galranex.voltworks.redstone;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** Cable state to clients, for this dimension or one joining player. */
public final class RedstoneSync {
    private RedstoneSync() {
    }

    public static void sendAll(ServerPlayer player) {
        List<RedstoneWiresPayload.Wire> all = new ArrayList<>();
        // Each wire carries its cells and its last power, so the whole cable and its state arrive
        // together.
        for (RedstoneLinks.Link l : RedstoneLinks.get(player.serverLevel()).all()) all.add(new RedstoneWiresPayload.Wire(l.cells, l.power));
        PacketDistributor.sendToPlayer(player, new RedstoneWiresPayload(true, all, List.of(), List.of()));
    }

    static void added(ServerLevel level, RedstoneLinks.Link link) {
        PacketDistributor.sendToPlayersInDimension(level,
                new RedstoneWiresPayload(false, List.of(new RedstoneWiresPayload.Wire(link.cells, link.power)), List.of(), List.of()));
    }

    static void removed(ServerLevel level, RedstoneLinks.Link link) {
        PacketDistributor.sendToPlayersInDimension(level,
                new RedstoneWiresPayload(false, List.of(), List.of(link.key()), List.of()));
    }

    static void powered(ServerLevel level, List<RedstoneLinks.Link> links) {
        List<RedstoneWiresPayload.Power> powers = new ArrayList<>(links.size());
        for (RedstoneLinks.Link l : links) powers.add(new RedstoneWiresPayload.Power(l.key(), l.power));
        PacketDistributor.sendToPlayersInDimension(level,
                new RedstoneWiresPayload(false, List.of(), List.of(), powers));
    }
}
