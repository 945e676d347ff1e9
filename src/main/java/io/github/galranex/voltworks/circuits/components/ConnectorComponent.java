package io.github.galranex.voltworks.circuits.components;

import io.github.galranex.voltworks.circuits.circuitboard.ComponentCircuitBuilder;
import io.github.galranex.voltworks.circuits.schematic.ComponentFootprint;
import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;
import io.github.galranex.voltworks.circuits.thermal.ThermalBuilder;

import org.jetbrains.annotations.NotNull;

/** A board pin: its pad's net is one of the board's external nodes, numbered in component order. */
public class ConnectorComponent extends Component {
    public ConnectorComponent(ComponentFootprint footprint) {
        super(footprint);
    }

    @Override
    public void bake(@NotNull PlacedComponent placed, @NotNull ComponentCircuitBuilder builder, ThermalBuilder.@NotNull IEmitter thermals) {
        // the pin node is made by the baked circuit
    }
}
