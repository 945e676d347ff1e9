/*
 * Models a two-pole relay: one coil between terminals 0 and 1 drives two switch groups, each with
 * a common, a normally-closed and a normally-open contact. bake sizes the coil resistance from the
 * threshold voltage and current, builds four RelaySwitchWire instances that all watch the same
 * coil wire, and sets up one thermal group for the coil and one for each pole. tick depends on the
 * order the switches were added to placed (NC1, NO1, NC2, NO2) to detect a change, play a click
 * and write the new position back into STATE, so it is saved and used by the next bake.
 */
package io.github.galranex.voltworks.circuits.components;

import com.google.common.collect.ImmutableCollection;

import io.github.galranex.voltworks.VoltworksConfig;
import io.github.galranex.voltworks.circuits.CircuitSounds;
import io.github.galranex.voltworks.circuits.circuitboard.ComponentCircuitBuilder;
import io.github.galranex.voltworks.circuits.components.properties.ComponentProperty;
import io.github.galranex.voltworks.circuits.schematic.ComponentFootprint;
import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;
import io.github.galranex.voltworks.circuits.thermal.ThermalBuilder;
import io.github.galranex.voltworks.sim.special.RelaySwitchWire;

import org.jetbrains.annotations.NotNull;

public class DoubleRelayComponent extends MirrorableComponent {

    public DoubleRelayComponent(ComponentFootprint footprint) {
        super(footprint);
    }

    @Override
    protected void addProperties(ImmutableCollection.Builder<ComponentProperty<?>> properties) {
        super.addProperties(properties);
        // The ratings come from RelayComponent, and current(16) matches the 16 A used for the
        // contact thermals below.
        properties.add(
                RelayComponent.THRESHOLD_VOLTAGE,
                RelayComponent.STATE,
                RelayComponent.THRESHOLD_CURRENT,
                RelayComponent.POLARIZED,
                current(16)
        );
    }

    @Override
    public void bake(@NotNull PlacedComponent placed, @NotNull ComponentCircuitBuilder builder, ThermalBuilder.@NotNull IEmitter thermals) {
        Float onCurrent = placed.get(RelayComponent.THRESHOLD_CURRENT);
        // The lower current is a config fraction of the pull-in current; for example, 0.1 A with a
        // fraction of 0.5 gives 0.05 A, and both values are passed to every switch.
        float offCurrent = onCurrent * VoltworksConfig.holdingCurrentPercent();
        // By Ohm's law, the threshold voltage drives exactly the threshold current through the
        // coil; for example, 12 V at 0.1 A gives 120 Ω.
        var resistance = placed.get(RelayComponent.THRESHOLD_VOLTAGE) / onCurrent;
        var coilWire = builder.connect(resistance, builder.terminalNode(0), builder.terminalNode(1));

        float switchResistance = 0.05f;
        // STATE is the last stored position: the NC contacts start at !state and the NO contacts
        // at state, so one contact of each pole starts closed.
        Boolean state = placed.get(RelayComponent.STATE);
        Boolean polarized = placed.get(RelayComponent.POLARIZED);

        // Pole 1 uses terminal 3 as common, 2 as NC and 4 as NO; pole 2 uses 6, 5 and 7 in the
        // same roles. The boolean after the currents marks NC (true) or NO (false).
        var common1 = builder.terminalNode(3);
        RelaySwitchWire NC1 = new RelaySwitchWire(switchResistance, common1, builder.terminalNode(2), !state, coilWire, onCurrent, offCurrent, true, polarized);
        RelaySwitchWire NO1 = new RelaySwitchWire(switchResistance, common1, builder.terminalNode(4), state, coilWire, onCurrent, offCurrent, false, polarized);

        var common2 = builder.terminalNode(6);
        RelaySwitchWire NC2 = new RelaySwitchWire(switchResistance, common2, builder.terminalNode(5), !state, coilWire, onCurrent, offCurrent, true, polarized);
        RelaySwitchWire NO2 = new RelaySwitchWire(switchResistance, common2, builder.terminalNode(7), state, coilWire, onCurrent, offCurrent, false, polarized);

        builder.add(NC1);
        builder.add(NO1);
        builder.add(NC2);
        builder.add(NO2);

        // This order fixes the indices tick casts from wires 0 to 3.
        placed.add(NC1);
        placed.add(NO1);
        placed.add(NC2);
        placed.add(NO2);

        thermals.builder()
                .setMaxCurrent(onCurrent * 2, resistance, 125)
                .setThermalMass(0.02f)
                .addHeatSource(coilWire);


        // Each pole gets its own thermal group, so the two contacts of one pole share a thermal
        // mass apart from the other pole's.
        thermals.builder()
                .setMaxCurrent(16, switchResistance, 125)
                .setThermalMass(0.075f)
                .addHeatSource(NC1)
                .addHeatSource(NO1);

        thermals.builder()
                .setMaxCurrent(16, switchResistance, 125)
                .setThermalMass(0.075f)
                .addHeatSource(NC2)
                .addHeatSource(NO2);
    }

    @Override
    public boolean tick(@NotNull PlacedComponent placed) {
        // The list is empty before bake has run.
        if (placed.wires.isEmpty())
            return true;

        RelaySwitchWire NC1 = (RelaySwitchWire) placed.wires.get(0);
        RelaySwitchWire NO1 = (RelaySwitchWire) placed.wires.get(1);
        RelaySwitchWire NC2 = (RelaySwitchWire) placed.wires.get(2);
        RelaySwitchWire NO2 = (RelaySwitchWire) placed.wires.get(3);
        // Non-short-circuit | makes all four wasSwitched() calls run every tick, even after one of
        // them returns true.
        if (NO1.wasSwitched() | NC1.wasSwitched() | NO2.wasSwitched() | NC2.wasSwitched()) {
            // The new position is read from NO1 alone; the click is pitched 2.0 when energised and
            // 1.9 when released, then stored in STATE.
            Boolean state = NO1.getState();
            placed.onServerWorld(() -> world -> CircuitSounds.RELAY_CLICK.playOnServer(world, placed.getPos(),.75f, state ? 2.0f : 1.9f));
            placed.set(RelayComponent.STATE, state);
        }
        return true;
    }
}
