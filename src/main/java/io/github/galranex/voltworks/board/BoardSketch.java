/*
 * Builds a CircuitSchematic in code. Components are resolved from string ids through the supplied
 * function and placed at cells. The wire methods add lines to the front or back layer and return
 * this, so calls can be chained.
 */
package io.github.galranex.voltworks.board;

import io.github.galranex.voltworks.circuits.components.Component;
import io.github.galranex.voltworks.circuits.components.properties.ComponentProperty;
import io.github.galranex.voltworks.circuits.schematic.CircuitSchematic;
import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;

import java.util.function.Function;

/**
 * Terse in-memory schematic authoring.
 */
public class BoardSketch {

    public final CircuitSchematic schematic = new CircuitSchematic();

    private final Function<String, Component> components;

    public BoardSketch(Function<String, Component> components) {
        this.components = components;
    }

    public PlacedComponent place(String id, int x, int y) {
        schematic.placeComponent(new PlacedComponent(components.apply(id), x, y, null), x, y);
        // Returns the last entry of the schematic's component list, so it relies on placeComponent
        // appending the new component at the end.
        return schematic.components().get(schematic.components().size() - 1);
    }

    public <T> PlacedComponent place(String id, int x, int y, ComponentProperty<T> property, T value) {
        PlacedComponent placed = place(id, x, y);
        placed.set(property, value);
        return placed;
    }

    public BoardSketch h(int y, int x1, int x2) {
        // Sorting the endpoints with min and max lets callers give them in either order, e.g. h(2,
        // 9, 4) adds the span 4..9.
        schematic.front().addHorizontalLine(y, Math.min(x1, x2), Math.max(x1, x2));
        return this;
    }

    public BoardSketch v(int x, int y1, int y2) {
        schematic.front().addVerticalLine(x, Math.min(y1, y2), Math.max(y1, y2));
        return this;
    }

    public BoardSketch backH(int y, int x1, int x2) {
        schematic.back().addHorizontalLine(y, Math.min(x1, x2), Math.max(x1, x2));
        return this;
    }

    public BoardSketch backV(int x, int y1, int y2) {
        schematic.back().addVerticalLine(x, Math.min(y1, y2), Math.max(y1, y2));
        return this;
    }
}
