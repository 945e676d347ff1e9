/*
 * Models an ammeter as a low-value shunt whose resistance follows the chosen full-scale current,
 * reading the signed current through the shunt wire that GaugeComponent bakes.
 */
package io.github.galranex.voltworks.circuits.components;

import io.github.galranex.voltworks.circuits.Unit;
import io.github.galranex.voltworks.circuits.components.properties.FloatProperty;
import io.github.galranex.voltworks.circuits.schematic.ComponentFootprint;
import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;

/** An ammeter: a shunt dropping {@value #FULL_SCALE_DROP} V at full scale. */
public class CurrentGaugeComponent extends GaugeComponent {
    public static final double FULL_SCALE_DROP = 0.05;
    public static final FloatProperty MAX_CURRENT = new FloatProperty("voltworks", "gauge_max_current", 1f, 0.001f, 1000f) {
        @Override
        public String format(Float value) {
            return Unit.CURRENT.formatWithPrefixes(value).string();
        }
    };

    public CurrentGaugeComponent(ComponentFootprint footprint) {
        super(footprint, Unit.CURRENT);
    }

    @Override
    protected FloatProperty fullScale() {
        return MAX_CURRENT;
    }

    @Override
    protected double resistance(PlacedComponent placed) {
        // Resistance is picked so the full-scale current drops FULL_SCALE_DROP volts: 1 A gives
        // 0.05 Ω, 10 mA gives 5 Ω, and the 0.001 A floor gives at most 50 Ω.
        return FULL_SCALE_DROP / placed.get(MAX_CURRENT);
    }

    @Override
    protected double measure(PlacedComponent placed) {
        // Wire 0 is the shunt added in GaugeComponent.bake; the sign is kept so the needle can
        // swing below zero.
        return placed.wires.get(0).current();
    }
}
