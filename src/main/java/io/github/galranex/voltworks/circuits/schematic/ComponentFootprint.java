package io.github.galranex.voltworks.circuits.schematic;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * The cells a component covers and its pads. A pad sits on a cell and belongs to one terminal ({@code nodeIndex});
 * {@code shortText} is an optional marking such as "+" or "G".
 */
public class ComponentFootprint {
    public record Pad(int nodeIndex, @Nullable Component shortText) {
    }

    private final int width;
    private final int height;
    private final Map<Point, Pad> pads;

    public ComponentFootprint(int width, int height, Map<Point, Pad> pads) {
        this.width = width;
        this.height = height;
        this.pads = Collections.unmodifiableMap(new LinkedHashMap<>(pads));
    }

    /** Starts a footprint; add pads with {@link #pad}. */
    public static ComponentFootprint of(int width, int height) {
        return new ComponentFootprint(width, height, Map.of());
    }

    /** A copy with one more pad for terminal {@code node} at (x, y). */
    public ComponentFootprint pad(int x, int y, int node) {
        return pad(x, y, node, null);
    }

    public ComponentFootprint pad(int x, int y, int node, @Nullable String text) {
        var map = new LinkedHashMap<>(pads);
        map.put(new Point(x, y), new Pad(node, text == null ? null : Component.literal(text)));
        return new ComponentFootprint(width, height, map);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Map<Point, Pad> getPads() {
        return pads;
    }

    /** Turned clockwise by {@code turns} quarter turns, then mirrored in x when asked. */
    public ComponentFootprint transformed(int turns, boolean mirrored) {
        ComponentFootprint fp = this;
        if (mirrored) {
            var map = new LinkedHashMap<Point, Pad>();
            for (var e : fp.pads.entrySet())
                map.put(new Point(fp.width - 1 - e.getKey().x(), e.getKey().y()), e.getValue());
            fp = new ComponentFootprint(fp.width, fp.height, map);
        }
        for (int t = 0; t < Math.floorMod(turns, 4); t++) {
            var map = new LinkedHashMap<Point, Pad>();
            for (var e : fp.pads.entrySet())
                map.put(new Point(fp.height - 1 - e.getKey().y(), e.getKey().x()), e.getValue());
            fp = new ComponentFootprint(fp.height, fp.width, map);
        }
        return fp;
    }
}
