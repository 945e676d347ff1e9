/*
 * Implements an int setting bounded by a fixed min and max. Values are clamped on set and on read,
 * and a missing key keeps the fallback.
 */
package io.github.galranex.voltworks.circuits.components.properties;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/** A whole number clamped to {@code [min, max]}. */
public class IntProperty extends ComponentProperty<Integer> {
    private final int min;
    private final int max;

    public IntProperty(String namespace, String path, int defaultValue, int min, int max) {
        super(namespace, path, defaultValue);
        this.min = min;
        this.max = max;
    }

    public int min() {
        return min;
    }

    public int max() {
        return max;
    }

    @Override
    public Integer sanitize(Integer value) {
        // A null becomes the default before clamping, so clamping never unboxes null.
        if (value == null) return defaultValue();
        // Example with bounds 1 to 16: 20 becomes 16, 0 becomes 1, and 7 stays 7.
        return Math.max(min, Math.min(max, value));
    }

    @Override
    public void write(HolderLookup.Provider registries, CompoundTag tag, Integer value) {
        tag.putInt(key(), value);
    }

    @Override
    public Integer read(HolderLookup.Provider registries, CompoundTag tag, Integer fallback) {
        // Loaded values go through the same clamp, so NBT outside the bounds is corrected on read.
        return tag.contains(key()) ? sanitize(tag.getInt(key())) : fallback;
    }
}
