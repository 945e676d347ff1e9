// Stand-in for NeoForge's NewRegistryEvent (host stand-in, written from the mod's calls).
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Fired once on the mod bus before registration; registries made by RegistryBuilder are already known. */
public class NewRegistryEvent extends Event implements IModBusEvent {
    public <T> void register(Registry<T> registry) {
        synchronized (BuiltInRegistries.REGISTRY) {
            if (!BuiltInRegistries.REGISTRY.containsKey(registry.key().location()))
                Registry.register(BuiltInRegistries.REGISTRY, registry.key().location(), registry);
        }
    }

    public <T> Registry<T> create(RegistryBuilder<T> builder) {
        return builder.create();
    }
}
