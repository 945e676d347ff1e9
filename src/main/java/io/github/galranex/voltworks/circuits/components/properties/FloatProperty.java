/*
 * Implements a float setting bounded by a fixed min and max. Values are clamped on set and on
 * read. Display uses at most three decimals with trailing zeros removed.
 */
package io.github.galranex.voltworks.circuits.components.properties;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/** A number clamped to {@code [min, max]}. */
public class FloatProperty extends ComponentProperty<Float> {
    private final float min;
    private final float max;

    public FloatProperty(String namespace, String path, float defaultValue, float min, float max) {
        super(namespace, path, defaultValue);
        this.min = min;
        this.max = max;
    }

    public float min() {
        return min;
    }

    public float max() {
        return max;
    }

    @Override
    public Float sanitize(Float value) {
        // NaN has its own check because Math.max and Math.min would pass NaN through instead of
        // clamping it.
        if (value == null || Float.isNaN(value)) return defaultValue();
        // Example with the resistance bounds 0.1 to 1e7: 0.01 becomes 0.1 and 2e7 becomes 1e7.
        return Math.max(min, Math.min(max, value));
    }

    @Override
    public String format(Float value) {
        // The ROOT locale keeps a dot as the decimal separator, so the trimming below works on
        // every locale.
        String s = String.format(java.util.Locale.ROOT, "%.3f", value);
        // Only zeros after the decimal point are removed: "1000.000" becomes "1000.", while
        // "0.250" becomes "0.25".
        s = s.replaceAll("0+$", "");
        // A bare trailing dot is dropped, so "1000." shows as "1000".
        return s.endsWith(".") ? s.substring(0, s.length() - 1) : s;
    }

    @Override
    public void write(HolderLookup.Provider registries, CompoundTag tag, Float value) {
        tag.putFloat(key(), value);
    }

    @Override
    public Float read(HolderLookup.Provider registries, CompoundTag tag, Float fallback) {
        // Stored values are clamped again on load, so an out-of-range number in NBT never reaches
        // the entry.
        return tag.contains(key()) ? sanitize(tag.getFloat(key())) : fallback;
    }
}
