// Stand-in for Electro Energetics' wire interaction behaviour registrations (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.content.wire.interaction;

import com.george_vi.electroenergetics.CEERegistries;
import com.george_vi.electroenergetics.ElectroEnergetics;
import com.george_vi.electroenergetics.content.clamp_meter.ClampMeterWireInteractionBehaviour;
import com.george_vi.electroenergetics.content.wire_spool.DyeWireInteractionBehaviour;
import com.george_vi.electroenergetics.content.wire_spool.EmptySpoolWireInteractionBehaviour;
import com.george_vi.electroenergetics.content.wire_spool.WireCuttersWireInteractionBehaviour;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registers the wire interaction behaviours. */
public final class WireInteractionBehaviours {
    public static final DeferredRegister<WireInteractionBehaviour> BEHAVIOURS =
            DeferredRegister.create(CEERegistries.WIRE_INTERACTION_BEHAVIOUR, ElectroEnergetics.ID);

    static {
        BEHAVIOURS.register("wire_cutters", WireCuttersWireInteractionBehaviour::new);
        BEHAVIOURS.register("empty_spool", EmptySpoolWireInteractionBehaviour::new);
        BEHAVIOURS.register("dye", DyeWireInteractionBehaviour::new);
        BEHAVIOURS.register("clamp_meter", ClampMeterWireInteractionBehaviour::new);
    }

    private WireInteractionBehaviours() {
    }

    public static void register(IEventBus modBus) {
        BEHAVIOURS.register(modBus);
    }
}
