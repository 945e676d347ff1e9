/*
 * Models a light bulb as one resistive wire between its two terminals, whose resistance and glow
 * follow a simulated filament temperature. bake registers the wire with the circuit and the placed
 * component. It then adds a thermal callback that rewrites the resistance and stores a squared
 * brightness in a FloatPair kept as the placed component's custom data. On the client, tick passes
 * that data on through renderDataTick.
 */
package io.github.galranex.voltworks.circuits.components;

import com.google.common.collect.ImmutableCollection;

import io.github.galranex.voltworks.circuits.circuitboard.ComponentCircuitBuilder;
import io.github.galranex.voltworks.circuits.components.properties.ComponentProperty;
import io.github.galranex.voltworks.circuits.components.properties.EnumProperty;
import io.github.galranex.voltworks.circuits.schematic.ComponentFootprint;
import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;
import io.github.galranex.voltworks.circuits.thermal.ThermalBuilder;
import io.github.galranex.voltworks.sim.ElectricWire;

import net.minecraft.util.Mth;
import net.minecraft.world.item.DyeColor;

import org.jetbrains.annotations.NotNull;

public class LightBulbComponent extends OrientableComponent implements IGoggleLabel {
    public static final EnumProperty<DyeColor> COLOR = new EnumProperty<>("voltworks", "color", DyeColor.class);
    public LightBulbComponent(ComponentFootprint footprint) {
        super(footprint);
    }

    @Override
    protected void addProperties(ImmutableCollection.Builder<ComponentProperty<?>> properties) {
        super.addProperties(properties);
        properties.add(LABEL, COLOR, voltage(12f), power(3f));
    }

    @Override
    public void bake(@NotNull PlacedComponent placed, @NotNull ComponentCircuitBuilder builder,
                     ThermalBuilder.@NotNull IEmitter thermals) {
        // Starts at 20, the same value the temperature callback gives at zero.
        var wire = new ElectricWire(20.0, builder.terminalNode(0), builder.terminalNode(1));
        builder.add(wire);
        placed.add(wire);

        var R_hot = 48;
        var R_amb = 20;
        var pair = new Component.FloatPair();
        // The callback writes into this pair, so brightness computed during simulation is
        // reachable through the placed component.
        placed.customData = pair;
        thermals.builder()
                .addHeatSource(wire)
                .setThermalMass(0.001f)
                .setMaxPower(3, 1450)
                .setOverheatTemperature(1850f)
                .withTemperatureCallback(T -> {
                    // Linear from 20 at zero to 48 at 1450; at 725 it gives 20 + 28/1450*725 = 34.
                    wire.setResistance(R_amb + (R_hot - R_amb) / 1450f * T);
                    // Zero up to 600 and full from 1400; at 1000, x = 0.5 and the stored value is
                    // 0.25.
                    float x = Mth.clamp((T - 600) / 800, 0, 1);
                    pair.current = x*x;
                });
    }

    @Override
    public boolean tick(@NotNull PlacedComponent placed) {
        // On the server nothing is done and false is returned.
        if (!placed.isClient()) return false;
        renderDataTick(placed);
        return true;
    }
}
