/*
 * Implements a read-only setting whose value is recomputed from the placed part on every read. The
 * stored argument is ignored and nothing is ever written to or read from NBT. The formatter only
 * runs on non-null values.
 */
package io.github.galranex.voltworks.circuits.components.properties;

import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;

import java.util.function.Function;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/** A read-only value computed from a placed component's other properties; never stored. */
public class CalculatedProperty<T> extends ComponentProperty<T> {
    private final Function<PlacedComponent, T> calculation;
    private final Function<T, String> formatter;

    public CalculatedProperty(String namespace, String path, Function<PlacedComponent, T> calculation,
                              Function<T, String> formatter) {
        // There is no stored value, so the default is null.
        super(namespace, path, null);
        this.calculation = calculation;
        this.formatter = formatter;
    }

    @Override
    public boolean isStored() {
        // Returning false makes PropertyEntry skip both write and read for this property.
        return false;
    }

    @Override
    public T value(PlacedComponent placed, T stored) {
        // The stored argument is ignored, so each get runs the calculation again on the current
        // state of the part.
        return calculation.apply(placed);
    }

    @Override
    public T sanitize(T value) {
        // Values pass through unchanged, so a null is not swapped for a default.
        return value;
    }

    @Override
    public String format(T value) {
        // A null result shows as empty text and never reaches the formatter.
        return value == null ? "" : formatter.apply(value);
    }

    @Override
    public void write(HolderLookup.Provider registries, CompoundTag tag, T value) {
    }

    @Override
    public T read(HolderLookup.Provider registries, CompoundTag tag, T fallback) {
        // Leaves the entry's current value as it is.
        return fallback;
    }
}
