/*
 * Stores a true/false setting in NBT under the property's id key, falling back to the caller's
 * value when the key is missing.
 */
package io.github.galranex.voltworks.circuits.components.properties;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/** A true/false property, false by default. */
public class BooleanProperty extends ComponentProperty<Boolean> {
    public BooleanProperty(String namespace, String path) {
        // Delegates with false as the default value.
        this(namespace, path, false);
    }

    public BooleanProperty(String namespace, String path, boolean defaultValue) {
        super(namespace, path, defaultValue);
    }

    @Override
    public void write(HolderLookup.Provider registries, CompoundTag tag, Boolean value) {
        tag.putBoolean(key(), value);
    }

    @Override
    public Boolean read(HolderLookup.Provider registries, CompoundTag tag, Boolean fallback) {
        // The contains check matters because getBoolean reads a missing key as false, which would
        // override a fallback of true.
        return tag.contains(key()) ? tag.getBoolean(key()) : fallback;
    }
}
