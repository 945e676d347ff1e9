/*
 * Models a relay with a coil wire between terminals 0 and 1 and two contact wires that share
 * terminal 3, going to terminal 2 and terminal 4. The coil resistance and its pick-up and hold
 * currents are all derived from the threshold voltage. Each RelaySwitchWire is given the coil wire
 * and switches itself based on it. tick checks whether either contact flipped, plays a click and
 * writes the new position into STATE, so a later bake starts the contacts where they were.
 */
package io.github.galranex.voltworks.circuits.components;

import com.google.common.collect.ImmutableCollection;

import io.github.galranex.voltworks.VoltworksConfig;
import io.github.galranex.voltworks.circuits.CircuitSounds;
import io.github.galranex.voltworks.circuits.Unit;
import io.github.galranex.voltworks.circuits.circuitboard.ComponentCircuitBuilder;
import io.github.galranex.voltworks.circuits.components.properties.BooleanProperty;
import io.github.galranex.voltworks.circuits.components.properties.CalculatedProperty;
import io.github.galranex.voltworks.circuits.components.properties.ComponentProperty;
import io.github.galranex.voltworks.circuits.components.properties.FloatProperty;
import io.github.galranex.voltworks.circuits.schematic.ComponentFootprint;
import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;
import io.github.galranex.voltworks.circuits.thermal.ThermalBuilder;
import io.github.galranex.voltworks.sim.special.RelaySwitchWire;

import org.jetbrains.annotations.NotNull;

public class RelayComponent extends MirrorableComponent {
    /**
     * Coil voltage at which the relay pulls in; THRESHOLD_CURRENT and the coil resistance are
     * derived from it.
     */
    public static final FloatProperty THRESHOLD_VOLTAGE = new FloatProperty("voltworks", "relay_threshold", 12, 1, 120);
    /**
     * Saved contact position: false starts the terminal-2 contact closed, true starts the
     * terminal-4 contact closed.
     */
    public static final BooleanProperty STATE = new BooleanProperty("voltworks", "relay_state").hidden().cast();

    /**
     * Pick-up current is 1.2 divided by the voltage, so 12 V gives 0.1 A, and the coil resistance
     * in bake is 12 / 0.1 = 120 ohms.
     */
    public static final CalculatedProperty<Float> THRESHOLD_CURRENT = new CalculatedProperty<>(
            "voltworks", "relay_current",
            c -> 1.2f / c.get(THRESHOLD_VOLTAGE),
            v -> Unit.CURRENT.formatWithPrefixes(v).string()
    );

    public static final BooleanProperty POLARIZED = new BooleanProperty("voltworks", "relay_polarized");

    public RelayComponent(ComponentFootprint footprint) {
        super(footprint);
    }

    @Override
    protected void addProperties(ImmutableCollection.Builder<ComponentProperty<?>> properties) {
        super.addProperties(properties);
        properties.add(THRESHOLD_VOLTAGE, STATE, THRESHOLD_CURRENT, POLARIZED, current(32f));
    }

    @Override
    public void bake(@NotNull PlacedComponent component, @NotNull ComponentCircuitBuilder builder, ThermalBuilder.@NotNull IEmitter thermals) {
        float onAmps = component.get(THRESHOLD_CURRENT);
        // Hold current is a configured fraction of the pick-up current; a factor of 0.5 turns 0.1
        // A into 0.05 A.
        float offAmps = onAmps * VoltworksConfig.holdingCurrentPercent();
        // Voltage divided by current, so the coil draws exactly the pick-up current at the
        // threshold voltage.
        float resistance = component.get(THRESHOLD_VOLTAGE) / onAmps;
        var wire = builder.connect(resistance, builder.terminalNode(0), builder.terminalNode(1));
        // Contact resistance, shared by both contact wires and their heat rating.
        final float RESISTANCE = 0.05f;

        var switchCommon = builder.terminalNode(3);
        var state = component.get(STATE);
        var polarized = component.get(POLARIZED);
        // Both contacts get the same coil, currents and polarity; they differ only in terminal,
        // starting state and the boolean flag.
        var unlatched = new RelaySwitchWire(
                RESISTANCE, switchCommon, builder.terminalNode(2), !state,
                wire, onAmps, offAmps, true, polarized
        );
        var latched = new RelaySwitchWire(
                RESISTANCE, switchCommon, builder.terminalNode(4), state,
                wire, onAmps, offAmps, false, polarized
        );
        // The order of component.add fixes the unlatched wire at index 0 and the latched one at
        // index 1, which tick relies on.
        builder.add(unlatched);
        builder.add(latched);
        component.add(unlatched);
        component.add(latched);

        // The coil is rated at twice its pick-up current.
        thermals.builder().setMaxCurrent(onAmps * 2, resistance, 125.0f).setThermalMass(0.02f).addHeatSource(wire);
        // Both contacts share one heat rating, at the 32 A of the current(32f) property.
        thermals.builder().setMaxCurrent(32.0f, RESISTANCE, 125.0f).setThermalMass(0.075f).addHeatSource(unlatched).addHeatSource(latched);
    }

    @Override
    public boolean tick(@NotNull PlacedComponent component) {
        // Before bake runs there are no wires to inspect.
        if (component.wires.isEmpty()) {
            return true;
        }
        var NC = (RelaySwitchWire) component.wires.get(0);
        var NO = (RelaySwitchWire) component.wires.get(1);

        // Uses | rather than || so that wasSwitched is called on both wires every tick.
        if (NO.wasSwitched() | NC.wasSwitched()) {
            // The new position is read from the terminal-4 wire; the click pitch is 2.0 when it
            // closes and 1.9 when it opens.
            boolean state = NO.getState();
            component.onServerWorld(() -> w -> CircuitSounds.RELAY_CLICK.playOnServer(w, component.getPos(), 0.75f, state ? 2.0f : 1.9f));
            component.set(STATE, state);
        }
        return true;
    }
}
