/*
 * Builds the creative tab's item sections once and caches them. The sections are fixed lists of
 * board, motor and wiring, solar and battery, and light items. The boards list also gets every
 * component whose registry id and item both use the voltworks namespace. Sections with no items
 * are dropped, and the result is stored as an unmodifiable list. fill feeds the items to the tab
 * in the same section and item order that sections() reports.
 */
package io.github.galranex.voltworks;

import io.github.galranex.voltworks.circuits.CircuitItems;
import io.github.galranex.voltworks.circuits.components.Component;
import io.github.galranex.voltworks.circuits.components.ComponentRegistry;
import io.github.galranex.voltworks.registry.VoltworksItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

/**
 * Groups the Voltworks creative tab contents into coloured sections.
 */
public final class VoltworksTabSections {

    private VoltworksTabSections() {}

    /**
     * All three colours are 0xAARRGGBB ints. The backgrounds use alpha 0xE0, so they are slightly
     * translucent, while borders and text are opaque at 0xFF.
     */
    public record Section(String id, int background, int border, int text, List<Item> items) {
        /** The lang key for this section's header in the creative tab. */
        public String titleKey() {
            return "voltworks.tab_section." + id;
        }
    }

    /** Built once and cached. */
    private static List<Section> cached;

    /**
     * The first call resolves every supplier, so it must run after the item registries are filled.
     * Later calls return the stored list without looking again, so registry changes after that
     * first call are not picked up.
     */
    public static List<Section> sections() {
        if (cached != null) return cached;

        List<Item> boards = new ArrayList<>();
        List<Item> motors = new ArrayList<>();
        List<Item> solar = new ArrayList<>();

        // The order of each List.of is the order in which the items appear within their section.
        for (Supplier<? extends ItemLike> s : List.of(
                VoltworksItems.BLANK_CIRCUIT, VoltworksItems.COPPER_CIRCUIT, VoltworksItems.GOLDEN_CIRCUIT,
                VoltworksItems.BOARD_ITEM, VoltworksItems.DESIGN_TABLE_ITEM, VoltworksItems.CIRCUIT_SCHEMATIC,
                CircuitItems.EMPTY_CIRCUIT, CircuitItems.UNETCHED_CIRCUIT, CircuitItems.INCOMPLETE_CIRCUIT,
                CircuitItems.ACID_BUCKET))
            boards.add(s.get().asItem());

        // Registered components whose id and item both belong to Voltworks.
        // Components owned by other mods stay with those mods.
        for (Component component : ComponentRegistry.entries()) {
            // A component is skipped if it has no item or if its id is outside the voltworks
            // namespace. It is also skipped if its item is registered elsewhere, so voltworks:x
            // backed by another mod's item is left out. Kept components follow the fixed board
            // items in the order entries() returns them.
            ResourceLocation id = ComponentRegistry.getId(component);
            Item item = ComponentRegistry.getItem(component);
            if (item == null) continue;
            if (!id.getNamespace().equals(Voltworks.MOD_ID)) continue;
            if (!Voltworks.MOD_ID.equals(BuiltInRegistries.ITEM.getKey(item).getNamespace())) continue;
            boards.add(item);
        }

        for (Supplier<? extends ItemLike> s : List.of(
                VoltworksItems.SERVO_ITEM, VoltworksItems.CONSTANT_SPEED_MOTOR_ITEM,
                VoltworksItems.SOCKET_ITEM, VoltworksItems.POWER_STRIP_ITEM,
                VoltworksItems.CORD_REEL_ITEM, VoltworksItems.CABLE_REEL_ITEM,
                VoltworksItems.SMALL_CORD_REEL_ITEM, VoltworksItems.SMALL_CABLE_REEL_ITEM,
                VoltworksItems.TWO_CORE_WIRE, VoltworksItems.COPPER_CORD, VoltworksItems.REDSTONE_CABLE_WIRE,
                VoltworksItems.REDSTONE_CABLE))
            motors.add(s.get().asItem());

        for (Supplier<? extends ItemLike> s : List.of(
                VoltworksItems.SOLAR_PANEL_ITEM, VoltworksItems.SOLAR_PANEL_BEARING_ITEM,
                VoltworksItems.INCOMPLETE_SOLAR_PANEL, VoltworksItems.BATTERY_ITEM,
                VoltworksItems.INCOMPLETE_BATTERY))
            solar.add(s.get().asItem());

        List<Item> lights = new ArrayList<>();
        lights.add(VoltworksItems.FACTORY_LIGHT_ITEM.get().asItem());

        // Sections are added in header order. For example, if lights were empty, only boards,
        // motors and solar would remain, still in that order.
        List<Section> list = new ArrayList<>();
        add(list, new Section("boards", 0xE0402A1C, 0xFFB8743A, 0xFFFFD9A8, boards));
        add(list, new Section("motors", 0xE0102838, 0xFF40A8D0, 0xFFC8F0FF, motors));
        add(list, new Section("solar", 0xE0102030, 0xFFE0B040, 0xFFFFE8A0, solar));
        add(list, new Section("lights", 0xE02C1E08, 0xFFFFC840, 0xFFFFE9A8, lights));

        cached = Collections.unmodifiableList(list);
        return cached;
    }

    /** An empty section would just be a lone header sitting on nothing. */
    private static void add(List<Section> list, Section s) {
        if (!s.items().isEmpty()) list.add(s);
    }

    /** Accepts every item, sections in order. */
    public static void fill(CreativeModeTab.Output out) {
        // Goes through sections(), so the first fill also builds the cache. An item that appears
        // in two sections is passed to accept twice.
        for (Section s : sections()) {
            for (Item item : s.items()) out.accept(item);
        }
    }
}
