/*
 * Defines a voltmeter gauge whose full scale comes from the MAX_VOLTAGE setting. It supplies the
 * gauge base with the full-scale property, the meter's internal resistance scaled from that full
 * scale, and a reading taken across its wire.
 */
package io.github.galranex.voltworks.circuits.components;

import io.github.galranex.voltworks.circuits.Unit;
import io.github.galranex.voltworks.circuits.components.properties.FloatProperty;
import io.github.galranex.voltworks.circuits.schematic.ComponentFootprint;
import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;

/** A voltmeter: {@value #OHMS_PER_VOLT} Ω per volt of full scale, so it barely loads the circuit. */
public class VoltageGaugeComponent extends GaugeComponent {
    /**
     * Internal resistance grows with the chosen full scale, so the meter draws the same current at
     * full deflection on every range.
     */
    public static final double OHMS_PER_VOLT = 20000;
    public static final FloatProperty MAX_VOLTAGE = new FloatProperty("voltworks", "gauge_max_voltage", 20f, 0.1f, 10000f) {
        @Override
        public String format(Float value) {
            return Unit.VOLTAGE.formatWithPrefixes(value).string();
        }
    };

    public VoltageGaugeComponent(ComponentFootprint footprint) {
        super(footprint, Unit.VOLTAGE);
    }

    @Override
    protected FloatProperty fullScale() {
        return MAX_VOLTAGE;
    }

    @Override
    protected double resistance(PlacedComponent placed) {
        // At the default 20 V full scale this gives 20000 × 20 = 400000 Ω; at the 10000 V upper
        // bound it gives 2e8 Ω.
        return OHMS_PER_VOLT * placed.get(MAX_VOLTAGE);
    }

    @Override
    protected double measure(PlacedComponent placed) {
        // The reading is the potential difference across the first wire registered on the placed
        // part.
        return placed.wires.get(0).potentialDifference();
    }
}
