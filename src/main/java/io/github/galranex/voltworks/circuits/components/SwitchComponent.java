/*
 * A switch the player toggles, placing a switched wire between terminals 0 and 1 that follows
 * STATE. use flips STATE on both client and server. Only the server plays the sound, syncs clients
 * and pushes the new state onto the live wire through stateUpdated. Both sides then mark the board
 * as changed. The model is chosen from STATE, and the component also carries a LABEL property.
 */
package io.github.galranex.voltworks.circuits.components;

import com.google.common.collect.ImmutableCollection;

import io.github.galranex.voltworks.Voltworks;
import io.github.galranex.voltworks.circuits.CircuitSounds;
import io.github.galranex.voltworks.circuits.circuitboard.ComponentCircuitBuilder;
import io.github.galranex.voltworks.circuits.components.properties.BooleanProperty;
import io.github.galranex.voltworks.circuits.components.properties.ComponentProperty;
import io.github.galranex.voltworks.circuits.schematic.BoardContext;
import io.github.galranex.voltworks.circuits.schematic.ComponentFootprint;
import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;
import io.github.galranex.voltworks.circuits.thermal.ThermalBuilder;
import io.github.galranex.voltworks.sim.SwitchedWire;

import java.util.Collection;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;

public class SwitchComponent extends OrientableComponent implements IInteractableComponent, IGoggleLabel {
    /**
     * Saved switch position; true selects the "switch_on" model and is passed to the wire as its
     * state.
     */
    public static final BooleanProperty STATE = new BooleanProperty("voltworks", "switch_state");

    public SwitchComponent(ComponentFootprint footprint) {
        super(footprint);
    }

    @Override
    protected void addProperties(ImmutableCollection.Builder<ComponentProperty<?>> properties) {
        super.addProperties(properties);
        // The 16 A current property matches the limit used for heating in bake.
        properties.add(STATE, LABEL, current(16.0f));
    }

    @Override
    public void bake(
            @NotNull PlacedComponent component,
            @NotNull ComponentCircuitBuilder builder,
            @NotNull ThermalBuilder.IEmitter thermals
    ) {
        // Used both for the wire and for its heat rating.
        final float RESISTANCE = 0.1f;
        var wire = builder.connectSwitch(RESISTANCE, builder.terminalNode(0), builder.terminalNode(1), component.get(STATE));
        component.add(wire);

        // The 16 A limit matches the current(16.0f) property.
        thermals.builder().setMaxCurrent(16.0f, RESISTANCE, 150.0f).setThermalMass(0.01f).addHeatSource(wire);
    }

    @Override
    public VoxelShape getShape(@NotNull PlacedComponent component) {
        // The clickable shape is the footprint extruded by 0.125.
        return IInteractableComponent.extrudedFootprint(component, 0.125f);
    }

    @Override
    public InteractionResult use(BoardContext board, PlacedComponent component, Player player) {
        // Computed once before set, so the sound lambda sees the new value.
        boolean newState = !component.get(STATE);
        component.set(STATE, newState);
        // A client only flips its local copy; the server plays the sound, syncs clients and
        // updates the live wire.
        if (!component.isClient()) {
            component.onServerWorld(() -> w -> (newState ? CircuitSounds.MICROSWITCH_ON : CircuitSounds.MICROSWITCH_OFF).playOnServer(w, component.getPos()));
            component.notifyClients(STATE);
            stateUpdated(component);
        }
        board.markChanged();
        return InteractionResult.SUCCESS;
    }

    @Override
    public void stateUpdated(@NotNull PlacedComponent component) {
        super.stateUpdated(component);
        // Before bake runs there is no wire to update.
        if (component.wires.isEmpty()) {
            return;
        }
        var wire = (SwitchedWire) component.wires.get(0);
        wire.setState(component.get(STATE));
    }

    @Override
    public @NotNull ResourceLocation getModelId(@NotNull PlacedComponent component) {
        return component.get(STATE) ? Voltworks.asResource("switch_on") : Voltworks.asResource("switch");
    }

    @Override
    public @NotNull Collection<ResourceLocation> requestedModels() {
        return List.of(Voltworks.asResource("switch"), Voltworks.asResource("switch_on"));
    }
}
