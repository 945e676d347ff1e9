/*
 * Declares a fixed resistor part. Its resistance is a clamped float setting shown with SI
 * prefixes. Baking turns the placed part into one wire of that resistance between terminal nodes 0
 * and 1. The wire is recorded on the placed part and also made a heat source with power and
 * temperature limits.
 */
package io.github.galranex.voltworks.circuits.components;

import com.google.common.collect.ImmutableCollection;

import io.github.galranex.voltworks.circuits.Unit;
import io.github.galranex.voltworks.circuits.circuitboard.ComponentCircuitBuilder;
import io.github.galranex.voltworks.circuits.components.properties.ComponentProperty;
import io.github.galranex.voltworks.circuits.components.properties.FloatProperty;
import io.github.galranex.voltworks.circuits.schematic.ComponentFootprint;
import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;
import io.github.galranex.voltworks.circuits.thermal.ThermalBuilder;

import org.jetbrains.annotations.NotNull;

/** A fixed resistor between terminals 0 and 1, rated {@value #MAX_POWER} W. */
public class ResistorComponent extends OrientableComponent implements IGoggleLabel {
    /**
     * One constant serves both the shown power rating in addProperties and the thermal power limit
     * in bake, so the two always agree.
     */
    public static final float MAX_POWER = 5f;
    public static final float MAX_TEMPERATURE = 150f;
    /**
     * Default 1000 Ω, kept within 0.1 Ω to 10 MΩ by FloatProperty.sanitize; format swaps the plain
     * decimal text for the unit's prefixed form.
     */
    public static final FloatProperty RESISTANCE = new FloatProperty("voltworks", "resistance", 1000f, 0.1f, 1e7f) {
        @Override
        public String format(Float value) {
            return Unit.RESISTANCE.formatWithPrefixes(value).string();
        }
    };

    public ResistorComponent(ComponentFootprint footprint) {
        super(footprint);
    }

    @Override
    protected void addProperties(ImmutableCollection.Builder<ComponentProperty<?>> properties) {
        super.addProperties(properties);
        // The parent's properties come first, then the label, the resistance and the read-only
        // power rating.
        properties.add(LABEL, RESISTANCE, power(MAX_POWER));
    }

    @Override
    public void bake(@NotNull PlacedComponent placed, @NotNull ComponentCircuitBuilder builder, ThermalBuilder.@NotNull IEmitter thermals) {
        // The wire takes the resistance value from the placed part at bake time, so changing the
        // setting takes effect on the next bake.
        var wire = builder.connect(placed.get(RESISTANCE), builder.terminalNode(0), builder.terminalNode(1));
        placed.add(wire);
        // The wire's dissipation heats a thermal mass of 0.05, limited to MAX_POWER watts and
        // MAX_TEMPERATURE.
        thermals.builder().addHeatSource(wire).setThermalMass(0.05f).setMaxPower(MAX_POWER, MAX_TEMPERATURE);
    }
}
