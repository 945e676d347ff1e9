/*
 * Turns the voltage across a resistive load between terminals 0 and 1 into a redstone level for
 * the side the part faces. Bake adds the load wire and its heat source; each server tick converts
 * the absolute voltage to 0–15. On a change it stores LEVEL, syncs it and tells the board context.
 * getEmittedLevel reports that stored level, or 0 once destroyed.
 */
package io.github.galranex.voltworks.circuits.components;

import com.google.common.collect.ImmutableCollection;

import io.github.galranex.voltworks.circuits.circuitboard.ComponentCircuitBuilder;
import io.github.galranex.voltworks.circuits.components.properties.ComponentProperty;
import io.github.galranex.voltworks.circuits.components.properties.IntProperty;
import io.github.galranex.voltworks.circuits.schematic.ComponentFootprint;
import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;
import io.github.galranex.voltworks.circuits.thermal.ThermalBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Edge component that gives out redstone power toward the side it faces: the voltage between terminals 0 and 1
 * scaled so that {@value #FULL_VOLTS} V (either polarity) is level 15. It loads the circuit with
 * {@value #RESISTANCE} Ω.
 */
public class RedstoneOutputComponent extends EdgeComponent implements IRedstoneComponent {
    /**
     * Load put on the circuit between the two terminals.
     */
    public static final float RESISTANCE = 1000f;
    /**
     * Voltage that maps to level 15.
     */
    public static final float FULL_VOLTS = 12f;
    /**
     * Hidden level from 0 to 15, updated only by tick.
     */
    public static final IntProperty LEVEL = (IntProperty) new IntProperty("voltworks", "redstone_output_level", 0, 0, 15).hidden().unsafe();

    public RedstoneOutputComponent(ComponentFootprint footprint) {
        super(footprint);
    }

    @Override
    protected void addProperties(ImmutableCollection.Builder<ComponentProperty<?>> properties) {
        super.addProperties(properties);
        properties.add(LEVEL, power(1f));
    }

    @Override
    public void bake(@NotNull PlacedComponent placed, @NotNull ComponentCircuitBuilder builder, ThermalBuilder.@NotNull IEmitter thermals) {
        // The load wire also drives the part's heating below.
        var wire = builder.connect(RESISTANCE, builder.terminalNode(0), builder.terminalNode(1));
        placed.add(wire);
        thermals.builder().addHeatSource(wire).setThermalMass(0.01f).setMaxPower(1f, 125f);
    }

    @Override
    public boolean tick(@NotNull PlacedComponent placed) {
        if (placed.isClient() || placed.wires.isEmpty()) return false;
        // A destroyed part sees 0 V.
        double volts = placed.destroyed ? 0 : Math.abs(placed.wires.get(0).potentialDifference());
        // Voltage is scaled to 15 steps and rounded: 6 V gives 7.5, rounded to 8; anything from 12
        // V up clamps to 15.
        int level = (int) Math.max(0, Math.min(15, Math.round(volts * 15 / FULL_VOLTS)));
        if (level != placed.get(LEVEL)) {
            placed.set(LEVEL, level);
            placed.notifyClients(LEVEL);
            // Only a change notifies the board so neighbours can update; with no context nothing
            // is told.
            if (placed.getContext() != null) placed.getContext().redstoneChanged(placed);
        }
        return true;
    }

    @Override
    public boolean isEmitter() {
        return true;
    }

    @Override
    public int getEmittedLevel(@NotNull PlacedComponent component) {
        // A destroyed part emits 0 whatever LEVEL holds.
        return component.destroyed ? 0 : component.get(LEVEL);
    }
}
