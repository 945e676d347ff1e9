/*
 * Hooks cable links into the event bus. Each server level's links tick after that level's tick,
 * and a player is sent the full cable list for their current level whenever they log in, change
 * dimension or respawn.
 */
package io.github.galranex.voltworks.redstone;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/** Ticks the cable links of each server level and sends them to players. */
public final class RedstoneCableEvents {
    private RedstoneCableEvents() {
    }

    public static void register() {
        NeoForge.EVENT_BUS.addListener((LevelTickEvent.Post event) -> {
            // Any level that is not a ServerLevel is skipped, so only server data is ticked.
            if (event.getLevel() instanceof ServerLevel level) RedstoneLinks.get(level).tick();
        });
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent event) -> sync(event.getEntity()));
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerChangedDimensionEvent event) -> sync(event.getEntity()));
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerRespawnEvent event) -> sync(event.getEntity()));
    }

    private static void sync(Player player) {
        if (player instanceof ServerPlayer sp) RedstoneSync.sendAll(sp);
    }
}
