// Stand-in for Electro Energetics' CEERegistries (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics;

import com.george_vi.electroenergetics.content.wire.interaction.WireInteractionBehaviour;
import com.george_vi.electroenergetics.devices.device.SimulatedDeviceType;
import com.george_vi.electroenergetics.simulation.WireType;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.neoforged.neoforge.registries.RegistryBuilder;

/** The host mod's own registries, made at class load so DeferredRegisters can find them. */
public final class CEERegistries {
    public static final ResourceKey<Registry<SimulatedDeviceType<?>>> SIMULATED_DEVICE_TYPE_KEY =
            ResourceKey.createRegistryKey(ElectroEnergetics.asResource("simulated_device_type"));
    public static final ResourceKey<Registry<WireType>> WIRE_TYPE_KEY =
            ResourceKey.createRegistryKey(ElectroEnergetics.asResource("wire_type"));
    public static final ResourceKey<Registry<WireInteractionBehaviour>> WIRE_INTERACTION_BEHAVIOUR_KEY =
            ResourceKey.createRegistryKey(ElectroEnergetics.asResource("wire_interaction_behaviour"));

    public static final Registry<SimulatedDeviceType<?>> SIMULATED_DEVICE_TYPE = new RegistryBuilder<>(SIMULATED_DEVICE_TYPE_KEY).create();
    public static final Registry<WireType> WIRE_TYPE = new RegistryBuilder<>(WIRE_TYPE_KEY).create();
    public static final Registry<WireInteractionBehaviour> WIRE_INTERACTION_BEHAVIOUR = new RegistryBuilder<>(WIRE_INTERACTION_BEHAVIOUR_KEY).create();

    private CEERegistries() {
    }

    /** Touches the class so the registries exist. */
    public static void init() {
    }
}
