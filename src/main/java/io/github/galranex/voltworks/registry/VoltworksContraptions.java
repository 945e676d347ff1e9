/*
 * Adds the solar panel bearing's contraption type to Create's contraption type registry, using the
 * same deferred-register pattern as the block and block entity registries.
 */
package io.github.galranex.voltworks.registry;

import com.simibubi.create.api.contraption.ContraptionType;
import com.simibubi.create.api.registry.CreateRegistries;

import io.github.galranex.voltworks.solar.SolarPanelBearingContraption;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Contraption types, added to CreateRegistries.CONTRAPTION_TYPE. */
public final class VoltworksContraptions { private VoltworksContraptions() {}

    public static final DeferredRegister<ContraptionType> CONTRAPTION_TYPES =
        DeferredRegister.create(CreateRegistries.CONTRAPTION_TYPE, "voltworks");

    /**
     * The constructor reference is the factory this type holds for making
     * SolarPanelBearingContraption instances, and the registry name matches the bearing block's.
     */
    public static final DeferredHolder<ContraptionType, ContraptionType> SOLAR_PANEL_BEARING_CONTRAPTION =
        CONTRAPTION_TYPES.register("solar_panel_bearing", () -> new ContraptionType(SolarPanelBearingContraption::new));

    public static void register(IEventBus bus) { CONTRAPTION_TYPES.register(bus); }
}
