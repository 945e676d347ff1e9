// Stand-in for Electro Energetics' CEEWireTypes (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics;

import com.george_vi.electroenergetics.config.CEEConfigs;
import com.george_vi.electroenergetics.simulation.WireType;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.DyeColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The host mod's wire types: standard copper wire, heavily insulated wire and its sixteen dyed variants. */
public final class CEEWireTypes {
    public static final DeferredRegister<WireType> WIRE_TYPES = DeferredRegister.create(CEERegistries.WIRE_TYPE, ElectroEnergetics.ID);

    public static final PartialModel WIRE_MODEL = PartialModel.of(ElectroEnergetics.asResource("block/wire"));
    public static final PartialModel HEAVY_WIRE_MODEL = PartialModel.of(ElectroEnergetics.asResource("block/heavily_insulated_wire"));

    public static final DeferredHolder<WireType, WireType> STANDARD = WIRE_TYPES.register("standard", () -> new WireType.Builder(WIRE_MODEL)
            .resistance(CEEConfigs.server().resistanceValues.wireResistance::get)
            .droppedItem(() -> CEEItems.WIRE.get())
            .spoolItem(() -> CEEItems.WIRE_SPOOL.get())
            .maxInsulationVoltage(CEEConfigs.server().voltageValues.wireMaxVoltage::get)
            .maxLength(() -> 24)
            .build());

    private static final Map<DyeColor, DeferredHolder<WireType, WireType>> DYED = new EnumMap<>(DyeColor.class);

    public static final DeferredHolder<WireType, WireType> HEAVILY_INSULATED = WIRE_TYPES.register("heavily_insulated",
            () -> new DyeableWireType(heavy(), null));

    public static final List<DeferredHolder<WireType, WireType>> COLORED_HEAVILY_INSULATED_WIRES = new ArrayList<>();

    static {
        for (DyeColor color : DyeColor.values()) {
            DeferredHolder<WireType, WireType> h = WIRE_TYPES.register(color.getSerializedName() + "_heavily_insulated",
                    () -> new DyeableWireType(heavy(), color));
            DYED.put(color, h);
            COLORED_HEAVILY_INSULATED_WIRES.add(h);
        }
    }

    private CEEWireTypes() {
    }

    private static WireType.Builder heavy() {
        return new WireType.Builder(HEAVY_WIRE_MODEL)
                .resistance(() -> CEEConfigs.server().resistanceValues.wireResistance.get() * 0.5)
                .droppedItem(() -> CEEItems.HEAVILY_INSULATED_WIRE.get())
                .spoolItem(() -> CEEItems.HEAVILY_INSULATED_WIRE_SPOOL.get())
                .maxInsulationVoltage(() -> CEEConfigs.server().voltageValues.wireMaxVoltage.get() * 4)
                .maxLength(() -> 32);
    }

    /** A heavily insulated wire; dyeing gives the variant of that colour. */
    public static class DyeableWireType extends WireType implements WireType.Dyeable {
        private final DyeColor color;

        DyeableWireType(WireType.Builder builder, DyeColor color) {
            super(builder);
            this.color = color;
        }

        public DyeColor getColor() {
            return color;
        }

        @Override
        public WireType getDyed(DyeColor color) {
            return DYED.get(color).get();
        }
    }

    public static void register(IEventBus modBus) {
        WIRE_TYPES.register(modBus);
    }
}
