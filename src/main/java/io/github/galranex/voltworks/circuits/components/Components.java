/*
 * Declares every circuit component as a deferred registry entry and, for all but the connector and
 * via, a plain item under the same id, which is how ComponentRegistry.getItem finds a component's
 * item. Each entry's supplier builds the component with its footprint, and pads are given as
 * column, row, terminal number and an optional label. Reading any field loads the class, and class
 * loading runs every static initializer, so all entries are queued before register attaches the
 * two deferred registers to the mod event bus. That one call must happen during mod construction
 * so that both registries are filled when the game registers content.
 */
package io.github.galranex.voltworks.circuits.components;

import io.github.galranex.voltworks.Voltworks;
import io.github.galranex.voltworks.circuits.schematic.ComponentFootprint;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers every circuit component, plus one plain item per component that is built from an item (all but
 * connectors and vias). Footprints are drawn facing UP; pad numbers are the terminals the components bake with.
 */
public final class Components {
    /**
     * Deferred register for the custom component registry keyed by ComponentRegistry.KEY; entries
     * become real only after register(modEventBus) has run.
     */
    public static final DeferredRegister<Component> COMPONENTS = DeferredRegister.create(ComponentRegistry.KEY, Voltworks.MOD_ID);
    /**
     * Items are queued here only through part, so each item id matches a component id.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, Voltworks.MOD_ID);

    // 3×3 with the pin in the middle
    public static final DeferredHolder<Component, ConnectorComponent> CONNECTOR = COMPONENTS.register("connector",
            () -> new ConnectorComponent(ComponentFootprint.of(3, 3).pad(1, 1, 0)));
    /**
     * The via is registered directly rather than through part, so no item is made for it and
     * ComponentRegistry.getItem returns null for it, as it does for the connector.
     */
    public static final DeferredHolder<Component, ViaComponent> VIA = COMPONENTS.register("via",
            () -> new ViaComponent(ComponentFootprint.of(1, 1).pad(0, 0, 0)));
    /**
     * A 4×2 footprint with terminal 0 at the left end and terminal 1 at the right end of the
     * second row.
     */
    public static final DeferredHolder<Component, SwitchComponent> SWITCH = part("switch",
            () -> new SwitchComponent(ComponentFootprint.of(4, 2).pad(0, 1, 0).pad(3, 1, 1)));
    public static final DeferredHolder<Component, ButtonComponent> BUTTON = part("button",
            () -> new ButtonComponent(ComponentFootprint.of(3, 3).pad(0, 1, 0).pad(2, 1, 1)));
    // coil on the left (0 top, 1 bottom); contacts NC 2, common 3, NO 4
    public static final DeferredHolder<Component, RelayComponent> RELAY = part("relay",
            () -> new RelayComponent(ComponentFootprint.of(4, 3).pad(0, 0, 0, "+").pad(0, 2, 1, "-")
                    .pad(2, 0, 2).pad(3, 1, 3).pad(2, 2, 4)));
    /**
     * A 5×5 footprint with the coil on the left edge (0 "+" top, 1 "-" bottom) and six contact
     * pads numbered 2 to 7 across the middle and right.
     */
    public static final DeferredHolder<Component, DoubleRelayComponent> DOUBLE_RELAY = part("double_relay",
            () -> new DoubleRelayComponent(ComponentFootprint.of(5, 5).pad(0, 0, 0, "+").pad(0, 4, 1, "-")
                    .pad(2, 0, 2).pad(4, 1, 3).pad(2, 2, 4).pad(2, 3, 5).pad(4, 4, 6).pad(3, 4, 7)));
    public static final DeferredHolder<Component, RedstoneRelayComponent> REDSTONE_RELAY = part("redstone_relay",
            () -> new RedstoneRelayComponent(ComponentFootprint.of(3, 2).pad(0, 1, 0).pad(2, 1, 1)));
    public static final DeferredHolder<Component, RedstoneOutputComponent> REDSTONE_OUTPUT = part("redstone_output",
            () -> new RedstoneOutputComponent(ComponentFootprint.of(3, 2).pad(0, 1, 0).pad(2, 1, 1)));
    public static final DeferredHolder<Component, LightBulbComponent> LIGHT_BULB = part("light_bulb",
            () -> new LightBulbComponent(ComponentFootprint.of(3, 3).pad(0, 1, 0).pad(2, 1, 1)));
    public static final DeferredHolder<Component, NeonBulbComponent> NEON_BULB = part("neon_bulb",
            () -> new NeonBulbComponent(ComponentFootprint.of(3, 2).pad(0, 1, 0).pad(2, 1, 1)));
    public static final DeferredHolder<Component, ResistorComponent> RESISTOR = part("resistor",
            () -> new ResistorComponent(ComponentFootprint.of(5, 3).pad(0, 1, 0).pad(4, 1, 1)));
    // drain 0, gate 1, source 2
    public static final DeferredHolder<Component, VFetComponent> VFET = part("vfet",
            () -> new VFetComponent(ComponentFootprint.of(3, 3).pad(0, 0, 0, "D").pad(2, 0, 1, "G").pad(1, 2, 2, "S")));
    // plate 0, grid 1, cathode 2, heater 3 and 4
    public static final DeferredHolder<Component, ElectronTubeComponent> TRIODE = part("triode",
            () -> new ElectronTubeComponent(ComponentFootprint.of(3, 3).pad(0, 0, 0, "P").pad(2, 0, 1, "G")
                    .pad(2, 2, 2, "K").pad(0, 2, 3).pad(1, 1, 4)));
    public static final DeferredHolder<Component, FuseHolderComponent> FUSE_HOLDER = part("fuse_holder",
            () -> new FuseHolderComponent(ComponentFootprint.of(4, 2).pad(0, 1, 0).pad(3, 1, 1)));
    public static final DeferredHolder<Component, VoltageGaugeComponent> VOLTAGE_GAUGE = part("voltage_gauge",
            () -> new VoltageGaugeComponent(ComponentFootprint.of(5, 5).pad(2, 0, 0, "+").pad(2, 4, 1, "-")));
    public static final DeferredHolder<Component, CurrentGaugeComponent> CURRENT_GAUGE = part("current_gauge",
            () -> new CurrentGaugeComponent(ComponentFootprint.of(5, 5).pad(2, 0, 0, "+").pad(2, 4, 1, "-")));
    // end A 0, wiper 1, end B 2
    public static final DeferredHolder<Component, PotentiometerComponent> POTENTIOMETER = part("potentiometer",
            () -> new PotentiometerComponent(ComponentFootprint.of(4, 3).pad(3, 0, 0).pad(1, 2, 1).pad(3, 2, 2)));
    public static final DeferredHolder<Component, BuzzerComponent> BUZZER = part("buzzer",
            () -> new BuzzerComponent(ComponentFootprint.of(3, 3).pad(0, 1, 0, "+").pad(2, 1, 1, "-")));

    private Components() {
    }

    /**
     * Registers the matching item first and then the component under the same id; the component
     * supplier is only called when the registry fires, not here.
     */
    private static <C extends Component> DeferredHolder<Component, C> part(String id, Supplier<C> component) {
        ITEMS.register(id, () -> new Item(new Item.Properties()));
        return COMPONENTS.register(id, component);
    }

    /**
     * Both registers must be attached; without ITEMS the parts still exist but have no item to be
     * built from.
     */
    public static void register(IEventBus modEventBus) {
        COMPONENTS.register(modEventBus);
        ITEMS.register(modEventBus);
    }
}
