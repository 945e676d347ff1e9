/*
 * Holds one property's raw value for one placed part. Sets pass through the property's sanitize,
 * and gets pass through its value method so calculated properties can recompute. NBT write and
 * read happen only for stored properties.
 */
package io.github.galranex.voltworks.circuits.components.properties;

import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/** The value of one property on one placed component. */
public class PropertyEntry<T> {
    public final PlacedComponent owner;
    public final ComponentProperty<T> property;
    private T value;

    public PropertyEntry(PlacedComponent owner, ComponentProperty<T> property) {
        this.owner = owner;
        this.property = property;
        // Starts at the property's default until set or read replaces it.
        this.value = property.defaultValue();
    }

    public T get() {
        // Returns the property's view of the raw value, not the raw field, so calculated
        // properties see the owner's current state.
        return property.value(owner, value);
    }

    public void set(T value) {
        // Every assignment is sanitized, keeping the raw value inside the property's rules.
        this.value = property.sanitize(value);
    }

    public String getString() {
        return property.format(get());
    }

    public void write(HolderLookup.Provider registries, CompoundTag tag) {
        // Writes the raw value, not get(), so a computed view never ends up in NBT.
        if (property.isStored()) property.write(registries, tag, value);
    }

    public void read(HolderLookup.Provider registries, CompoundTag tag) {
        // The current value is the fallback, so a tag missing this key leaves the entry as it was.
        if (property.isStored()) value = property.read(registries, tag, value);
    }
}
