package io.github.galranex.voltworks.circuits.components.properties;

import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/**
 * A named, typed setting of a component. Values live in {@link PropertyEntry}s of a placed component and are stored
 * in NBT under the property id string.
 */
public abstract class ComponentProperty<T> {
    private final ResourceLocation id;
    private final T defaultValue;
    private boolean hidden;
    private boolean unsafe;

    protected ComponentProperty(String namespace, String path, T defaultValue) {
        this.id = ResourceLocation.fromNamespaceAndPath(namespace, path);
        this.defaultValue = defaultValue;
    }

    public ResourceLocation id() {
        return id;
    }

    public T defaultValue() {
        return defaultValue;
    }

    /** Hidden properties are not shown in editors and cannot be changed by clients. */
    public ComponentProperty<T> hidden() {
        hidden = true;
        return this;
    }

    public boolean isHidden() {
        return hidden;
    }

    /** Unsafe properties are runtime state: left out of the "safe" schematic NBT that items and saves carry. */
    public ComponentProperty<T> unsafe() {
        unsafe = true;
        return this;
    }

    public boolean isUnsafe() {
        return unsafe;
    }

    @SuppressWarnings("unchecked")
    public <P extends ComponentProperty<?>> P cast() {
        return (P) this;
    }

    /** Whether the value is kept in NBT at all. */
    public boolean isStored() {
        return true;
    }

    /** The value seen by readers; calculated properties compute it from the other values. */
    public T value(PlacedComponent placed, T stored) {
        return stored;
    }

    /** Brings a value into range. */
    public T sanitize(T value) {
        return value == null ? defaultValue : value;
    }

    public String format(T value) {
        return String.valueOf(value);
    }

    protected String key() {
        return id.toString();
    }

    public abstract void write(HolderLookup.Provider registries, CompoundTag tag, T value);

    /** Reads the value, or returns {@code fallback} when the tag does not hold it. */
    public abstract T read(HolderLookup.Provider registries, CompoundTag tag, T fallback);

    @Override
    public String toString() {
        return id.toString();
    }
}
