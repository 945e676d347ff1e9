// Stand-in for NeoForge's IPayloadHandler (host stand-in, written from the mod's calls).
package net.neoforged.neoforge.network.handling;

/** Handles one received payload. */
@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
