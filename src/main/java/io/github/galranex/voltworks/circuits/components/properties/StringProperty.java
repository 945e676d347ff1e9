/*
 * Implements a free-text setting stored as an NBT string that keeps the fallback when the key is
 * missing.
 */
package io.github.galranex.voltworks.circuits.components.properties;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/** Free text, such as a label. */
public class StringProperty extends ComponentProperty<String> {
    public StringProperty(String namespace, String path) {
        super(namespace, path, "");
    }

    @Override
    public void write(HolderLookup.Provider registries, CompoundTag tag, String value) {
        tag.putString(key(), value);
    }

    @Override
    public String read(HolderLookup.Provider registries, CompoundTag tag, String fallback) {
        // A missing key keeps the fallback rather than the empty text getString would give.
        return tag.contains(key()) ? tag.getString(key()) : fallback;
    }
}
