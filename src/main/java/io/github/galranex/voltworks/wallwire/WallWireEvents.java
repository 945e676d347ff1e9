/*
 * Glues server events to wall-wire logic. On each server level's post-tick it runs that level's
 * wall-wire data tick and, on game times divisible by 5, forwards frozen devices. Neighbour block
 * updates go to the same level's data, and logging in, changing dimension or respawning resends
 * all wall-wire state to the player. The instanceof checks drop client levels and non-server
 * players.
 */
package io.github.galranex.voltworks.wallwire;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/** Thin server-event glue — all logic lives in {@link WallWireData} / {@link FrozenDevices}. */
public final class WallWireEvents {
    private WallWireEvents() {}

    public static void register() {
        NeoForge.EVENT_BUS.addListener(WallWireEvents::levelTick);
        NeoForge.EVENT_BUS.addListener(FrozenDevices::addToGraph);
        NeoForge.EVENT_BUS.addListener(FrozenDevices::startTracking);
        NeoForge.EVENT_BUS.addListener(WallWireEvents::neighbourNotify);
        NeoForge.EVENT_BUS.addListener(WallWireEvents::login);
        NeoForge.EVENT_BUS.addListener(WallWireEvents::changedDimension);
        NeoForge.EVENT_BUS.addListener(WallWireEvents::respawn);
        // The lambda passes the event's dispatcher to the test command, so it is registered each
        // time the command registration event fires.
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent event) ->
                WallWireTestCommand.register(event.getDispatcher()));
    }

    /**
     * Runs after the level has ticked; game time modulo 5 spaces forwarding, e.g. times 100 and
     * 105 forward but 101 to 104 do not.
     */
    private static void levelTick(LevelTickEvent.Post event) {
        if (event.getLevel() instanceof ServerLevel level) {
            WallWireData.get(level).tick();
            // Frozen devices are forwarded every 5 ticks.
            if (level.getGameTime() % 5 == 0) FrozenDevices.forward(level);
        }
    }

    private static void neighbourNotify(BlockEvent.NeighborNotifyEvent event) {
        if (event.getLevel() instanceof ServerLevel level) WallWireData.get(level).blockChanged(event.getPos());
    }

    /**
     * All three player listeners make the same full resend, so they behave alike.
     */
    private static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) WallWireSync.sendAll(player);
    }

    private static void changedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) WallWireSync.sendAll(player);
    }

    private static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) WallWireSync.sendAll(player);
    }
}
