package io.github.galranex.voltworks.client;

import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

/**
 * Key mappings of the client code. The only key any client class reads is the wall-wire mode
 * toggle, which WallWireClient registers itself, so nothing is added here.
 */
public final class ModdedKeys {
    private ModdedKeys() {}

    public static void register(RegisterKeyMappingsEvent event) {
        // No further keys are read anywhere.
    }
}
