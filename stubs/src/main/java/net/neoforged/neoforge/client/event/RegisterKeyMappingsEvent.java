// Stand-in for NeoForge's RegisterKeyMappingsEvent (host stand-in, written from the mod's calls).
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Stand-in: fired by the host with {@code new RegisterKeyMappingsEvent()}; Options.keyMappings lists what was registered. */
public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    public static final List<KeyMapping> REGISTERED = new ArrayList<>();

    public RegisterKeyMappingsEvent() {}

    public void register(KeyMapping key) {
        REGISTERED.add(key);
    }
}
