// Stand-in for Electro Energetics' AddToElectricGraphEvent (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.events;

import com.george_vi.electroenergetics.simulation.BridgeCollector;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.Event;

/** Posted on the game bus each simulation tick, after devices and wires, to add more branches. */
public class AddToElectricGraphEvent extends Event {
    public final ServerLevel level;
    public final BridgeCollector builder;

    public AddToElectricGraphEvent(ServerLevel level, BridgeCollector builder) {
        this.level = level;
        this.builder = builder;
    }
}
