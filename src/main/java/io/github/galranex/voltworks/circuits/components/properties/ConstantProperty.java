/*
 * Implements a fixed text fact about a part, such as a rating. Its value is the one given to the
 * constructor, and it is neither stored nor changeable.
 */
package io.github.galranex.voltworks.circuits.components.properties;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

/** A fixed, display-only fact about a component (a rating); never stored or synced. */
public class ConstantProperty extends ComponentProperty<Component> {
    public ConstantProperty(String namespace, String path, Component value) {
        super(namespace, path, value);
    }

    @Override
    public boolean isStored() {
        return false;
    }

    @Override
    public Component sanitize(Component value) {
        // Any value passed to set is replaced by the constructor's value, so the entry can never
        // drift from it.
        return defaultValue();
    }

    @Override
    public String format(Component value) {
        // Display flattens the text component with getString.
        return value.getString();
    }

    @Override
    public void write(HolderLookup.Provider registries, CompoundTag tag, Component value) {
    }

    @Override
    public Component read(HolderLookup.Provider registries, CompoundTag tag, Component fallback) {
        // Ignores both the tag and the fallback and returns the constructor's value.
        return defaultValue();
    }
}
