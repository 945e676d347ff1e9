/*
 * Implements a setting holding one constant of an enum, defaulting to the first declared constant.
 * It writes the constant's name and reads it back case-insensitively; an absent key or an unknown
 * name yields the fallback.
 */
package io.github.galranex.voltworks.circuits.components.properties;

import java.util.Locale;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/** One constant of an enum, the first one by default; stored by name. */
public class EnumProperty<E extends Enum<E>> extends ComponentProperty<E> {
    private final Class<E> type;

    public EnumProperty(String namespace, String path, Class<E> type) {
        // Index 0 requires the enum to declare at least one constant.
        super(namespace, path, type.getEnumConstants()[0]);
        this.type = type;
    }

    public Class<E> type() {
        return type;
    }

    public E[] values() {
        return type.getEnumConstants();
    }

    @Override
    public String format(E value) {
        // Display text is the lower-cased name, e.g. Orientation.UP shows as "up".
        return value.name().toLowerCase(Locale.ROOT);
    }

    @Override
    public void write(HolderLookup.Provider registries, CompoundTag tag, E value) {
        tag.putString(key(), value.name());
    }

    @Override
    public E read(HolderLookup.Provider registries, CompoundTag tag, E fallback) {
        // A missing key returns the fallback before any string is read.
        if (!tag.contains(key())) return fallback;
        String name = tag.getString(key());
        for (E e : values()) {
            // The case-insensitive match lets both "UP" and "up" resolve to UP.
            if (e.name().equalsIgnoreCase(name)) return e;
        }
        // A name matching no constant, for example after a constant is renamed, also yields the
        // fallback.
        return fallback;
    }
}
