/*
 * Simulates a potentiometer as two wires, end 0 to wiper and wiper to end 2, whose resistances
 * split RESISTANCE by VALUE. Bake builds both wires and one shared heat source; stateUpdated
 * resets both resistances from the current properties, relying on wire 0 and wire 1 being in that
 * order. Using the knob on the server passes, since it is set through its client screen.
 */
package io.github.galranex.voltworks.circuits.components;

import com.google.common.collect.ImmutableCollection;

import io.github.galranex.voltworks.circuits.Unit;
import io.github.galranex.voltworks.circuits.circuitboard.ComponentCircuitBuilder;
import io.github.galranex.voltworks.circuits.components.properties.ComponentProperty;
import io.github.galranex.voltworks.circuits.components.properties.FloatProperty;
import io.github.galranex.voltworks.circuits.components.properties.IntProperty;
import io.github.galranex.voltworks.circuits.schematic.BoardContext;
import io.github.galranex.voltworks.circuits.schematic.ComponentFootprint;
import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;
import io.github.galranex.voltworks.circuits.thermal.ThermalBuilder;
import io.github.galranex.voltworks.sim.ElectricWire;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;

/**
 * A potentiometer: terminals 0 and 2 are the track ends, 1 the wiper. VALUE (0–100 %) puts the wiper that far from
 * end 0; each track part keeps at least {@value #END_FRACTION} of the total. Set through its client screen or by
 * scrolling.
 */
public class PotentiometerComponent extends OrientableComponent implements IInteractableComponent, IGoggleLabel {
    /**
     * Lowest share of the total either track part can have, so neither wire ever reaches zero
     * resistance.
     */
    public static final float END_FRACTION = 0.01f;
    /**
     * Rated power shared by both track parts.
     */
    public static final float MAX_POWER = 1f;
    /**
     * Wiper position in whole percent from end 0.
     */
    public static final IntProperty VALUE = new IntProperty("voltworks", "potentiometer_value", 50, 0, 100);
    /**
     * Total track resistance, from 1 Ω to 10 MΩ.
     */
    public static final FloatProperty RESISTANCE = new FloatProperty("voltworks", "potentiometer_resistance", 1000f, 1f, 1e7f) {
        @Override
        public String format(Float value) {
            return Unit.RESISTANCE.formatWithPrefixes(value).string();
        }
    };

    public PotentiometerComponent(ComponentFootprint footprint) {
        super(footprint);
    }

    @Override
    protected void addProperties(ImmutableCollection.Builder<ComponentProperty<?>> properties) {
        super.addProperties(properties);
        properties.add(LABEL, VALUE, RESISTANCE, power(MAX_POWER));
    }

    private static double part(PlacedComponent placed, double fraction) {
        // The share is floored at END_FRACTION: with 1000 Ω, VALUE 0 gives 10 Ω to the wiper and
        // 1000 Ω onward, so at the ends the two parts sum a little above the total; VALUE 50 gives
        // 500 Ω each.
        return placed.get(RESISTANCE) * Math.max(END_FRACTION, fraction);
    }

    @Override
    public void bake(@NotNull PlacedComponent placed, @NotNull ComponentCircuitBuilder builder, ThermalBuilder.@NotNull IEmitter thermals) {
        // VALUE in percent, turned into a 0–1 fraction.
        double v = placed.get(VALUE) / 100.0;
        var first = new ElectricWire(part(placed, v), builder.terminalNode(0), builder.terminalNode(1));
        var second = new ElectricWire(part(placed, 1 - v), builder.terminalNode(1), builder.terminalNode(2));
        builder.add(first);
        builder.add(second);
        placed.add(first);
        placed.add(second);
        // Both track wires feed one thermal body, so their combined power is checked against
        // MAX_POWER.
        thermals.builder().addHeatSource(first).addHeatSource(second).setThermalMass(0.02f).setMaxPower(MAX_POWER, 125);
    }

    @Override
    public void stateUpdated(@NotNull PlacedComponent placed) {
        // Both wires must already exist; they are read by index in the order bake added them.
        if (placed.wires.size() < 2) return;
        double v = placed.get(VALUE) / 100.0;
        ((ElectricWire) placed.wires.get(0)).setResistance(part(placed, v));
        ((ElectricWire) placed.wires.get(1)).setResistance(part(placed, 1 - v));
    }

    @Override
    public VoxelShape getShape(@NotNull PlacedComponent component) {
        // A slab 0.1875 blocks above the plate over the footprint.
        return IInteractableComponent.extrudedFootprint(component, 0.1875f);
    }

    @Override
    public boolean hasClientScreen(PlacedComponent component) {
        // The knob opens a client screen instead of being used on the server.
        return true;
    }

    /** The knob is set from its client screen; a server-side use does nothing. */
    @Override
    public InteractionResult use(BoardContext board, PlacedComponent component, Player player) {
        // PASS leaves the interaction unhandled here.
        return InteractionResult.PASS;
    }
}
