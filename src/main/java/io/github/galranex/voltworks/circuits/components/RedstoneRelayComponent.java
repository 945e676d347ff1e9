/*
 * A two-terminal component that closes a low-resistance switched wire between terminals 0 and 1
 * while it receives redstone power above zero. bake builds the wire from the stored POWERED value
 * and attaches it to the placed component. receiveRedstone records the new value, sends it to
 * clients and calls stateUpdated, which copies POWERED onto that attached wire. While powered, the
 * model id gets an "_on" suffix, matching the two models it requests.
 */
package io.github.galranex.voltworks.circuits.components;

import com.google.common.collect.ImmutableCollection;

import io.github.galranex.voltworks.Voltworks;
import io.github.galranex.voltworks.circuits.circuitboard.ComponentCircuitBuilder;
import io.github.galranex.voltworks.circuits.components.properties.BooleanProperty;
import io.github.galranex.voltworks.circuits.components.properties.ComponentProperty;
import io.github.galranex.voltworks.circuits.schematic.ComponentFootprint;
import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;
import io.github.galranex.voltworks.circuits.thermal.ThermalBuilder;
import io.github.galranex.voltworks.sim.SwitchedWire;

import java.util.Collection;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

public class RedstoneRelayComponent extends EdgeComponent implements IRedstoneComponent {
    /**
     * Used both for the circuit wire and for its heat rating, so changing it changes both.
     */
    public static final float RESISTANCE = 1e-1f;

    /**
     * Holds whether the last redstone input was above zero; it sets both the switch state and the
     * model.
     */
    public static final BooleanProperty POWERED = (BooleanProperty) new BooleanProperty("voltworks", "redstone_relay_powered").hidden().unsafe();

    public RedstoneRelayComponent(ComponentFootprint footprint) {
        super(footprint);
    }

    @Override
    protected void addProperties(ImmutableCollection.Builder<ComponentProperty<?>> properties) {
        super.addProperties(properties);
        properties.add(POWERED, current(32.0f));
    }

    @Override
    public void bake(@NotNull PlacedComponent component, @NotNull ComponentCircuitBuilder builder, ThermalBuilder.@NotNull IEmitter thermals) {
        // The switch starts in the stored POWERED state, so a rebuilt circuit matches the last
        // redstone input.
        var wire = builder.connectSwitch(RESISTANCE, builder.terminalNode(0), builder.terminalNode(1), component.get(POWERED));
        component.add(wire);
        // The 32 A limit matches the current(32.0f) property added in addProperties.
        thermals.builder().setMaxCurrent(32.0f, RESISTANCE, 125.0f).setThermalMass(0.075f).addHeatSource(wire);
    }

    @Override
    public boolean isReceiver() {
        return true;
    }

    @Override
    public void receiveRedstone(@NotNull PlacedComponent component, int power) {
        // Any positive power counts as on; only 0 opens the switch.
        component.set(POWERED, power > 0);
        component.notifyClients(POWERED);
        // Updates the live wire directly, so the circuit does not have to be rebuilt.
        stateUpdated(component);
    }

    @Override
    public @NotNull ResourceLocation getModelId(@NotNull PlacedComponent component) {
        var id = super.getModelId(component);
        if (component.get(POWERED)) {
            id = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), id.getPath() + "_on");
        }
        return id;
    }

    @Override
    public @NotNull Collection<ResourceLocation> requestedModels() {
        return List.of(Voltworks.asResource("redstone_relay"), Voltworks.asResource("redstone_relay_on"));
    }

    @Override
    public void stateUpdated(@NotNull PlacedComponent component) {
        // Before bake runs there is no wire to update.
        if (component.wires.isEmpty()) {
            return;
        }
        // Index 0 is the single wire added in bake.
        var wire = (SwitchedWire) component.wires.get(0);
        wire.setState(component.get(POWERED));
    }
}
