package io.github.galranex.voltworks.circuits.components;

import com.google.common.collect.ImmutableCollection;

import io.github.galranex.voltworks.circuits.circuitboard.ComponentCircuitBuilder;
import io.github.galranex.voltworks.circuits.components.properties.BooleanProperty;
import io.github.galranex.voltworks.circuits.components.properties.ComponentProperty;
import io.github.galranex.voltworks.circuits.schematic.ComponentFootprint;
import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;
import io.github.galranex.voltworks.circuits.thermal.ThermalBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * A one-cell pad joining the front and back layers. On the board edge it can link to the neighbouring board's edge
 * via; as a feed-through it links to the board stacked behind.
 */
public class ViaComponent extends Component {
    public static final BooleanProperty EDGE_CONNECTIONS = new BooleanProperty("voltworks", "via_edge_connections");
    public static final BooleanProperty VERTICAL_PASSTHROUGH = new BooleanProperty("voltworks", "via_vertical_passthrough");

    public ViaComponent(ComponentFootprint footprint) {
        super(footprint);
    }

    @Override
    protected void addProperties(ImmutableCollection.Builder<ComponentProperty<?>> properties) {
        super.addProperties(properties);
        properties.add(EDGE_CONNECTIONS, VERTICAL_PASSTHROUGH);
    }

    @Override
    public void bake(@NotNull PlacedComponent placed, @NotNull ComponentCircuitBuilder builder, ThermalBuilder.@NotNull IEmitter thermals) {
        // make sure the via's net has a node even when nothing else is on it
        builder.terminalNode(0);
    }
}
