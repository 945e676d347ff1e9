/*
 * Adds a saved MIRRORED flag to a turnable part and feeds it into the footprint transform that
 * OrientableComponent applies.
 */
package io.github.galranex.voltworks.circuits.components;

import com.google.common.collect.ImmutableCollection;

import io.github.galranex.voltworks.circuits.components.properties.BooleanProperty;
import io.github.galranex.voltworks.circuits.components.properties.ComponentProperty;
import io.github.galranex.voltworks.circuits.schematic.ComponentFootprint;
import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;

/** A turnable part that can also be mirrored left to right. */
public abstract class MirrorableComponent extends OrientableComponent {
    /**
     * Saved per placed part and listed after the orientation property from the parent.
     */
    public static final BooleanProperty MIRRORED = new BooleanProperty("voltworks", "mirrored");

    protected MirrorableComponent(ComponentFootprint footprint) {
        super(footprint);
    }

    @Override
    protected void addProperties(ImmutableCollection.Builder<ComponentProperty<?>> properties) {
        super.addProperties(properties);
        properties.add(MIRRORED);
    }

    @Override
    protected boolean mirrored(PlacedComponent placed) {
        // Overrides the parent's default false, so getFootprint both turns and mirrors.
        return placed.get(MIRRORED);
    }
}
