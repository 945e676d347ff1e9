// Stand-in for NeoForge's IPayloadContext (host stand-in, written from the mod's calls).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

/** Context of a received payload: the receiving side's player (server player or the client's player). */
public interface IPayloadContext {
    Player player();

    /** Runs the work at once (the stand-in has no separate network thread). */
    CompletableFuture<Void> enqueueWork(Runnable work);
}
