/*
 * Declares the mod's items in one deferred register under the voltworks namespace. The entries are
 * created only after register attaches that register to the mod event bus. Plain ingredients use
 * registerSimpleItem. Block items take their id from the matching block holder in VoltworksBlocks.
 * Items with their own behaviour pass a factory that receives the item properties. Each field is a
 * lazy handle whose get is only valid once registration has run.
 */
package io.github.galranex.voltworks.registry;

import com.simibubi.create.content.processing.sequenced.SequencedAssemblyItem;

import io.github.galranex.voltworks.battery.BatteryItem;
import io.github.galranex.voltworks.circuits.schematic.CircuitSchematicItem;
import io.github.galranex.voltworks.cord.CordSpoolItem;
import io.github.galranex.voltworks.cord.PowerStripItem;
import io.github.galranex.voltworks.redstone.RedstoneCableItem;
import io.github.galranex.voltworks.reel.ReelPlugItem;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class VoltworksItems {
    private VoltworksItems() {
    }

    /**
     * Every name registered below becomes voltworks:<name>, so a name reused in this register
     * clashes with the earlier entry.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("voltworks");

    public static final DeferredItem<Item> BLANK_CIRCUIT = ITEMS.registerSimpleItem("blank_circuit");
    public static final DeferredItem<Item> COPPER_CIRCUIT = ITEMS.registerSimpleItem("copper_circuit");
    public static final DeferredItem<Item> INCOMPLETE_GOLDEN_CIRCUIT = ITEMS.registerSimpleItem("incomplete_golden_circuit");
    public static final DeferredItem<Item> GOLDEN_CIRCUIT = ITEMS.registerSimpleItem("golden_circuit");
    /**
     * registerSimpleBlockItem reuses the block holder's id, which keeps the block and its item
     * paired by name without repeating the string.
     */
    public static final DeferredItem<?> BOARD_ITEM = ITEMS.registerSimpleBlockItem(VoltworksBlocks.BOARD);
    public static final DeferredItem<?> DESIGN_TABLE_ITEM = ITEMS.registerSimpleBlockItem(VoltworksBlocks.DESIGN_TABLE);
    /**
     * registerItem hands the factory a new Item.Properties, so the constructor reference must
     * accept exactly that one argument.
     */
    public static final DeferredItem<CircuitSchematicItem> CIRCUIT_SCHEMATIC = ITEMS.registerItem(
            "circuit_schematic",
            CircuitSchematicItem::new
    );

    public static final DeferredItem<?> SERVO_ITEM = ITEMS.registerSimpleBlockItem(VoltworksBlocks.SERVO);
    public static final DeferredItem<?> SOCKET_ITEM = ITEMS.registerSimpleBlockItem(VoltworksBlocks.SOCKET);
    public static final DeferredItem<PowerStripItem> POWER_STRIP_ITEM = ITEMS.registerItem("power_strip", PowerStripItem::new);
    public static final DeferredItem<Item> TWO_CORE_WIRE = ITEMS.registerSimpleItem("two_core_wire");
    public static final DeferredItem<Item> REDSTONE_CABLE_WIRE = ITEMS.registerSimpleItem("redstone_cable_wire");

    /**
     * The spool is given the wire type holder rather than a resolved WireType. The copper cord
     * wire type in turn reaches back to this item and TWO_CORE_WIRE only through suppliers, which
     * lets the two registers refer to each other.
     */
    public static final DeferredItem<CordSpoolItem> COPPER_CORD = ITEMS.registerItem(
            "copper_cord", p -> new CordSpoolItem(p, VoltworksWireTypes.COPPER_CORD)
    );
    public static final DeferredItem<RedstoneCableItem> REDSTONE_CABLE = ITEMS.registerItem(
            "redstone_cable", RedstoneCableItem::new
    );
    public static final DeferredItem<?> CORD_REEL_ITEM = ITEMS.registerSimpleBlockItem(VoltworksBlocks.CORD_REEL);
    public static final DeferredItem<?> CABLE_REEL_ITEM = ITEMS.registerSimpleBlockItem(VoltworksBlocks.CABLE_REEL);
    public static final DeferredItem<?> SMALL_CORD_REEL_ITEM = ITEMS.registerSimpleBlockItem(VoltworksBlocks.SMALL_CORD_REEL);
    public static final DeferredItem<?> SMALL_CABLE_REEL_ITEM = ITEMS.registerSimpleBlockItem(VoltworksBlocks.SMALL_CABLE_REEL);
    /**
     * stacksTo(1) is applied to the properties before the constructor sees them, so a reel plug
     * occupies a whole slot.
     */
    public static final DeferredItem<ReelPlugItem> REEL_PLUG = ITEMS.registerItem("reel_plug", p -> new ReelPlugItem(p.stacksTo(1)));
    public static final DeferredItem<?> CONSTANT_SPEED_MOTOR_ITEM = ITEMS.registerSimpleBlockItem(VoltworksBlocks.CONSTANT_SPEED_MOTOR);

    public static final DeferredItem<?> SOLAR_PANEL_ITEM = ITEMS.registerSimpleBlockItem(VoltworksBlocks.SOLAR_PANEL);
    public static final DeferredItem<?> SOLAR_PANEL_BEARING_ITEM = ITEMS.registerSimpleBlockItem(VoltworksBlocks.SOLAR_PANEL_BEARING);
    public static final DeferredItem<SequencedAssemblyItem> INCOMPLETE_SOLAR_PANEL = ITEMS.registerItem("incomplete_solar_panel", SequencedAssemblyItem::new);

    /**
     * A plain supplier replaces registerSimpleBlockItem here so a BatteryItem can wrap the block.
     * VoltworksBlocks.BATTERY.get() runs only inside it, when items register after blocks.
     */
    public static final DeferredItem<BatteryItem> BATTERY_ITEM = ITEMS.register("battery",
            () -> new BatteryItem(VoltworksBlocks.BATTERY.get(), new Item.Properties()));
    public static final DeferredItem<SequencedAssemblyItem> INCOMPLETE_BATTERY = ITEMS.registerItem("incomplete_battery", SequencedAssemblyItem::new);
    public static final DeferredItem<?> FACTORY_LIGHT_ITEM = ITEMS.registerSimpleBlockItem(VoltworksBlocks.FACTORY_LIGHT);


    /**
     * Call once with the mod event bus during mod construction; before that no field above
     * resolves.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
    }
}
