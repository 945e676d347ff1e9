// Stand-in for Electro Energetics' CEEItems (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics;

import com.george_vi.electroenergetics.content.clamp_meter.ClampMeterItem;
import com.george_vi.electroenergetics.content.linemans_stick.LinemansStickItem;
import com.george_vi.electroenergetics.content.wire_spool.EmptySpoolItem;
import com.george_vi.electroenergetics.content.wire_spool.WireSpoolItem;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The host mod's items: spools, loose wire, wire cutters and meters. */
public final class CEEItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, ElectroEnergetics.ID);

    public static final Entry<EmptySpoolItem> EMPTY_SPOOL = item("empty_spool", () -> new EmptySpoolItem(new Item.Properties()));
    public static final Entry<Item> WIRE = item("wire", () -> new Item(new Item.Properties()));
    public static final Entry<WireSpoolItem> WIRE_SPOOL = item("wire_spool",
            () -> new WireSpoolItem(new Item.Properties(), CEEWireTypes.STANDARD));
    public static final Entry<Item> HEAVILY_INSULATED_WIRE = item("heavily_insulated_wire", () -> new Item(new Item.Properties()));
    public static final Entry<WireSpoolItem> HEAVILY_INSULATED_WIRE_SPOOL = item("heavily_insulated_wire_spool",
            () -> new WireSpoolItem(new Item.Properties(), CEEWireTypes.HEAVILY_INSULATED));
    /** Tagged {@code electroenergetics:wire_cutters}. */
    public static final Entry<Item> WIRE_CUTTERS = item("wire_cutters", () -> new Item(new Item.Properties().stacksTo(1)));
    public static final Entry<ClampMeterItem> CLAMP_METER = item("clamp_meter", () -> new ClampMeterItem(new Item.Properties().stacksTo(1)));
    public static final Entry<LinemansStickItem> LINEMANS_STICK = item("linemans_stick",
            () -> new LinemansStickItem(new Item.Properties().stacksTo(1)));

    private CEEItems() {
    }

    private static <T extends Item> Entry<T> item(String name, Supplier<T> factory) {
        return new Entry<>(ITEMS.register(name, factory));
    }

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }

    /** A registered item with the small conveniences the callers use. */
    public static final class Entry<T extends Item> implements Supplier<T> {
        private final DeferredHolder<Item, T> holder;

        Entry(DeferredHolder<Item, T> holder) {
            this.holder = holder;
        }

        @Override
        public T get() {
            return holder.get();
        }

        public ItemStack asStack() {
            return new ItemStack(get());
        }

        public ItemStack asStack(int count) {
            return new ItemStack(get(), count);
        }
    }
}
