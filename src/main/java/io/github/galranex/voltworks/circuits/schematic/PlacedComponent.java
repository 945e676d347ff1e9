package io.github.galranex.voltworks.circuits.schematic;

import io.github.galranex.voltworks.circuits.components.Component;
import io.github.galranex.voltworks.circuits.components.ComponentRegistry;
import io.github.galranex.voltworks.circuits.components.properties.ComponentProperty;
import io.github.galranex.voltworks.circuits.components.properties.PropertyEntry;
import io.github.galranex.voltworks.sim.AbstractElectricWire;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A component placed on a schematic at grid cell (x, y): its property values (keyed by property id string), and,
 * once baked, its wires, custom data, burnt flag and the board it lives on.
 */
public class PlacedComponent {
    public final Component component;
    public int x;
    public int y;
    public final UUID uuid;
    /** Wires made by the last bake, in the order the component added them. */
    public final List<AbstractElectricWire> wires = new ArrayList<>();
    /** Per-bake data of the component (render data, timers). */
    public @Nullable Object customData;
    /** Burnt by overheating; a burnt part conducts nothing until repaired. */
    public boolean destroyed;
    private final Map<String, PropertyEntry<?>> properties = new LinkedHashMap<>();
    private @Nullable BoardContext context;

    public PlacedComponent(Component component, int x, int y, @Nullable UUID uuid) {
        this.component = component;
        this.x = x;
        this.y = y;
        this.uuid = uuid == null ? UUID.randomUUID() : uuid;
        for (ComponentProperty<?> property : component.getProperties())
            properties.put(property.id().toString(), new PropertyEntry<>(this, property));
    }

    // ---- properties ----

    public boolean has(ComponentProperty<?> property) {
        return properties.containsKey(property.id().toString());
    }

    @SuppressWarnings("unchecked")
    public <T> PropertyEntry<T> getEntry(ComponentProperty<T> property) {
        var entry = properties.get(property.id().toString());
        if (entry == null) throw new IllegalArgumentException("No property " + property.id() + " on " + this);
        return (PropertyEntry<T>) entry;
    }

    /** The entry for a property id; throws IllegalArgumentException for a property this component lacks. */
    public PropertyEntry<?> getEntry(ResourceLocation id) {
        var entry = properties.get(id.toString());
        if (entry == null) throw new IllegalArgumentException("No property " + id + " on " + this);
        return entry;
    }

    public java.util.Collection<PropertyEntry<?>> entries() {
        return properties.values();
    }

    /** The value, or the property's default when this component does not have it. */
    @SuppressWarnings("unchecked")
    public <T> T get(ComponentProperty<T> property) {
        var entry = properties.get(property.id().toString());
        if (entry == null) return property.value(this, property.defaultValue());
        return ((PropertyEntry<T>) entry).get();
    }

    public <T> PlacedComponent set(ComponentProperty<T> property, T value) {
        getEntry(property).set(value);
        return this;
    }

    public String getString(ComponentProperty<?> property) {
        return getEntry(property).getString();
    }

    public <T> Optional<T> data(Class<T> type) {
        return type.isInstance(customData) ? Optional.of(type.cast(customData)) : Optional.empty();
    }

    public void add(AbstractElectricWire wire) {
        wires.add(wire);
    }

    public ComponentFootprint footprint() {
        return component.getFootprint(this);
    }

    // ---- board access ----

    public void setContext(@Nullable BoardContext context) {
        this.context = context;
    }

    public @Nullable BoardContext getContext() {
        return context;
    }

    public boolean isClient() {
        return context != null && context.isClient();
    }

    public @Nullable Level getWorld() {
        return context == null ? null : context.level();
    }

    public BlockPos getPos() {
        return context == null ? BlockPos.ZERO : context.pos();
    }

    /** World position of the component's centre, just above the plate. */
    public Vec3 getExactPos() {
        var fp = footprint();
        Vec3 local = new Vec3((x + fp.getWidth() / 2.0) / 16.0, 0.1875, (y + fp.getHeight() / 2.0) / 16.0);
        return context == null ? local : context.toWorld(local);
    }

    /** Runs the supplied action with the level, on the server only. */
    public void onServerWorld(Supplier<Consumer<Level>> action) {
        Level level = getWorld();
        if (level != null && !level.isClientSide) action.get().accept(level);
    }

    /** Tells the board that a property changed so clients get it. */
    public void notifyClients(ComponentProperty<?> property) {
        if (context != null) context.propertyChanged(this, property.id());
    }

    /** Lets the component apply changed properties to its wires. */
    public void stateUpdated() {
        component.stateUpdated(this);
    }

    // ---- NBT ----

    public CompoundTag write(HolderLookup.Provider registries, boolean safe) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Id", ComponentRegistry.getId(component).toString());
        tag.putInt("X", x);
        tag.putInt("Y", y);
        tag.putUUID("UUID", uuid);
        CompoundTag props = new CompoundTag();
        for (var entry : properties.values()) {
            if (safe && entry.property.isUnsafe()) continue;
            entry.write(registries, props);
        }
        tag.put("Properties", props);
        return tag;
    }

    /** Reads a component written by {@link #write}; null when its id is not a registered component. */
    public static @Nullable PlacedComponent read(HolderLookup.Provider registries, CompoundTag tag, int version) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("Id"));
        Component component = id == null ? null : ComponentRegistry.get(id);
        if (component == null) return null;
        component.dataFixup(tag, version);
        UUID uuid = tag.hasUUID("UUID") ? tag.getUUID("UUID") : null;
        PlacedComponent placed = new PlacedComponent(component, tag.getInt("X"), tag.getInt("Y"), uuid);
        CompoundTag props = tag.getCompound("Properties");
        for (var entry : placed.properties.values()) entry.read(registries, props);
        return placed;
    }

    @Override
    public String toString() {
        return ComponentRegistry.getId(component) + "@" + x + "," + y;
    }
}
