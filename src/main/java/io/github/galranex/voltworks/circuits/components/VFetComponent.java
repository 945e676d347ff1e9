package io.github.galranex.voltworks.circuits.components;

import com.google.common.collect.ImmutableCollection;

import io.github.galranex.voltworks.circuits.circuitboard.ComponentCircuitBuilder;
import io.github.galranex.voltworks.circuits.components.properties.ComponentProperty;
import io.github.galranex.voltworks.circuits.schematic.ComponentFootprint;
import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;
import io.github.galranex.voltworks.circuits.thermal.ThermalBuilder;
import io.github.galranex.voltworks.sim.special.ElectronTubeWire;

import org.jetbrains.annotations.NotNull;

/**
 * A vertical FET (static induction transistor): a normally-on, triode-like solid-state device. Terminals: drain 0,
 * gate 1, source 2. At zero gate bias it conducts about 0.11 A at 1 V drain–source; a negative gate of about half the
 * drain voltage pinches it off. Modelled with the triode's law and no heater.
 */
public class VFetComponent extends MirrorableComponent {
    public static final float MU = 2f;
    public static final float K_G = 6.4f;
    public static final float K_P = 50f;
    public static final float K_VB = 1f;
    public static final float EX = 1.5f;
    public static final float MAX_CURRENT = 10f;

    public VFetComponent(ComponentFootprint footprint) {
        super(footprint);
    }

    @Override
    protected void addProperties(ImmutableCollection.Builder<ComponentProperty<?>> properties) {
        super.addProperties(properties);
        properties.add(current(MAX_CURRENT));
    }

    @Override
    public void bake(@NotNull PlacedComponent placed, @NotNull ComponentCircuitBuilder builder, ThermalBuilder.@NotNull IEmitter thermals) {
        var fet = new ElectronTubeWire(MU, K_G, K_P, K_VB, EX, 2 * MAX_CURRENT,
                builder.terminalNode(0), builder.terminalNode(2), builder.terminalNode(1));
        builder.add(fet);
        placed.add(fet);
        thermals.builder().addHeatSource(fet).setThermalMass(0.02f).setMaxPower(15f, 150f);
    }
}
