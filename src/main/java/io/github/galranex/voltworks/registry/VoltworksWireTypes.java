/*
 * Registers the copper cord as a wire type in the electroenergetics wire type registry, under the
 * voltworks namespace.
 */
package io.github.galranex.voltworks.registry;

import com.george_vi.electroenergetics.CEERegistries;
import com.george_vi.electroenergetics.config.CEEConfigs;
import com.george_vi.electroenergetics.simulation.WireType;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import io.github.galranex.voltworks.Voltworks;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class VoltworksWireTypes {
    private VoltworksWireTypes() {
    }

    public static final DeferredRegister<WireType> WIRE_TYPES = DeferredRegister.create(
            CEERegistries.WIRE_TYPE, "voltworks"
    );

    /**
     * The mesh each cord segment is drawn with; it is created here so the builder below can
     * reference it.
     */
    public static final PartialModel CORD_SEGMENT = PartialModel.of(Voltworks.asResource("block/cord_segment"));

    /**
     * resistance and maxInsulationVoltage take method references on server config values, so each
     * read picks up the current setting instead of a copy taken at registration. The dropped and
     * spool items are suppliers because VoltworksItems registers separately and also points back
     * here. maxTemperature and maxLength are constant suppliers. insulationResistance is a fixed
     * number.
     */
    public static final DeferredHolder<WireType, WireType> COPPER_CORD = WIRE_TYPES.register(
            "copper_cord", () -> new WireType.Builder(CORD_SEGMENT)
                    .resistance(CEEConfigs.server().resistanceValues.wireResistance::get)
                    .droppedItem(() -> VoltworksItems.TWO_CORE_WIRE.get())
                    .spoolItem(() -> VoltworksItems.COPPER_CORD.get())
                    .maxInsulationVoltage(CEEConfigs.server().voltageValues.wireMaxVoltage::get)
                    .maxTemperature(() -> 3540.0)
                    .insulationResistance(330_000.0)
                    .maxLength(() -> 16)
                    .renderType(WireType.WireRenderType.SOLID)
                    .build()
    );


    /**
     * Attach to the mod event bus before the cord item is used, since the spool resolves this
     * holder.
     */
    public static void register(IEventBus bus) {
        WIRE_TYPES.register(bus);
    }
}
