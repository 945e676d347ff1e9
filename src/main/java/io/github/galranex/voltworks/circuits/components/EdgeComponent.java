package io.github.galranex.voltworks.circuits.components;

import io.github.galranex.voltworks.circuits.schematic.ComponentFootprint;

/** A part meant for the board edge; its orientation names the board side it faces. */
public abstract class EdgeComponent extends OrientableComponent {
    protected EdgeComponent(ComponentFootprint footprint) {
        super(footprint);
    }
}
