/*
 * Adds a saved orientation property to a part and returns its footprint turned by that
 * orientation, with a mirroring hook that subclasses can turn on.
 */
package io.github.galranex.voltworks.circuits.components;

import com.google.common.collect.ImmutableCollection;

import io.github.galranex.voltworks.circuits.components.properties.ComponentProperty;
import io.github.galranex.voltworks.circuits.components.properties.Orientation;
import io.github.galranex.voltworks.circuits.schematic.ComponentFootprint;
import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;

/** A part that can be turned on the board; UP is the footprint as drawn. */
public abstract class OrientableComponent extends Component {
    protected OrientableComponent(ComponentFootprint footprint) {
        super(footprint);
    }

    @Override
    protected void addProperties(ImmutableCollection.Builder<ComponentProperty<?>> properties) {
        super.addProperties(properties);
        properties.add(Orientation.PROPERTY);
    }

    /**
     * The default is unmirrored; MirrorableComponent overrides it.
     */
    protected boolean mirrored(PlacedComponent placed) {
        return false;
    }

    @Override
    public ComponentFootprint getFootprint(PlacedComponent placed) {
        // The drawn footprint (facing UP) is turned by the orientation's number of turns and
        // mirrored if the hook says so.
        return getFootprint().transformed(placed.get(Orientation.PROPERTY).turns(), mirrored(placed));
    }
}
