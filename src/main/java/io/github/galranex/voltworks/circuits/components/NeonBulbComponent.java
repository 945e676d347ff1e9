/*
 * Simulates a neon lamp as one wire whose resistance switches between a very high off value and a
 * ballast value, using hysteresis on the absolute voltage across it. On the server each tick
 * decides the next LIT state, syncs it and lets stateUpdated set the wire's resistance. Baking
 * reads LIT as well, so a rebuilt circuit keeps the lamp as it was, and the model id changes to an
 * "_on" variant while lit.
 */
package io.github.galranex.voltworks.circuits.components;

import com.google.common.collect.ImmutableCollection;

import io.github.galranex.voltworks.circuits.circuitboard.ComponentCircuitBuilder;
import io.github.galranex.voltworks.circuits.components.properties.BooleanProperty;
import io.github.galranex.voltworks.circuits.components.properties.ComponentProperty;
import io.github.galranex.voltworks.circuits.schematic.ComponentFootprint;
import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;
import io.github.galranex.voltworks.circuits.thermal.ThermalBuilder;
import io.github.galranex.voltworks.sim.ElectricWire;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

/**
 * A neon glow lamp: it strikes at {@value #STRIKE_VOLTAGE} V and then conducts through its ballast until the voltage
 * falls below {@value #EXTINGUISH_VOLTAGE} V. Either polarity works.
 */
public class NeonBulbComponent extends OrientableComponent implements IGoggleLabel {
    /**
     * Voltage needed to light an unlit lamp.
     */
    public static final float STRIKE_VOLTAGE = 90f;
    /**
     * Voltage below which a lit lamp goes out.
     */
    public static final float EXTINGUISH_VOLTAGE = 60f;
    /**
     * Conducting resistance while lit.
     */
    public static final double ON_RESISTANCE = 100_000;
    /**
     * Near-open resistance while unlit.
     */
    public static final double OFF_RESISTANCE = 1e10;
    public static final BooleanProperty LIT = (BooleanProperty) new BooleanProperty("voltworks", "neon_lit").hidden().unsafe();

    public NeonBulbComponent(ComponentFootprint footprint) {
        super(footprint);
    }

    @Override
    protected void addProperties(ImmutableCollection.Builder<ComponentProperty<?>> properties) {
        super.addProperties(properties);
        properties.add(LABEL, LIT, voltage(250f));
    }

    @Override
    public void bake(@NotNull PlacedComponent placed, @NotNull ComponentCircuitBuilder builder, ThermalBuilder.@NotNull IEmitter thermals) {
        // Starts at the saved LIT resistance, so a rebake does not reset a glowing lamp.
        var wire = new ElectricWire(placed.get(LIT) ? ON_RESISTANCE : OFF_RESISTANCE, builder.terminalNode(0), builder.terminalNode(1));
        builder.add(wire);
        placed.add(wire);
        // The wire also heats the lamp, with a small thermal mass.
        thermals.builder().addHeatSource(wire).setThermalMass(0.005f).setMaxPower(1f, 150f);
    }

    @Override
    public boolean tick(@NotNull PlacedComponent placed) {
        if (placed.isClient() || placed.wires.isEmpty()) return false;
        // Absolute value, so either polarity lights it.
        double volts = Math.abs(placed.wires.get(0).potentialDifference());
        boolean lit = placed.get(LIT);
        // Hysteresis: at 80 V an unlit lamp stays dark and a lit one stays on; 95 V strikes it;
        // dropping to 55 V puts it out. A destroyed lamp is always unlit.
        boolean next = !placed.destroyed && (lit ? volts >= EXTINGUISH_VOLTAGE : volts >= STRIKE_VOLTAGE);
        if (next != lit) {
            placed.set(LIT, next);
            placed.notifyClients(LIT);
            stateUpdated(placed);
        }
        return true;
    }

    @Override
    public void stateUpdated(@NotNull PlacedComponent placed) {
        // Before baking there is no wire to change.
        if (placed.wires.isEmpty()) return;
        ((ElectricWire) placed.wires.get(0)).setResistance(placed.get(LIT) ? ON_RESISTANCE : OFF_RESISTANCE);
    }

    @Override
    public @NotNull ResourceLocation getModelId(@NotNull PlacedComponent placed) {
        var id = super.getModelId(placed);
        // While lit the model is the normal id with "_on" appended.
        return placed.get(LIT) ? ResourceLocation.fromNamespaceAndPath(id.getNamespace(), id.getPath() + "_on") : id;
    }

    @Override
    public @NotNull java.util.Collection<ResourceLocation> requestedModels() {
        // Both the normal and the "_on" model are requested so either can be shown.
        var id = ComponentRegistry.getId(this);
        return java.util.List.of(id, ResourceLocation.fromNamespaceAndPath(id.getNamespace(), id.getPath() + "_on"));
    }
}
