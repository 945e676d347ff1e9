// Stand-in for NeoForge's NeoForge class (host stand-in, written from the mod's calls).
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

/** The game event bus. */
public final class NeoForge {
    private NeoForge() {
    }

    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
}
