/*
 * A board push button, modelled as a switched wire between terminals 0 and 1 that is closed while
 * PRESSED is true. use sets PRESSED and, on the server, restarts a per-placement Timer kept in
 * customData. tick counts the timer down each server tick; at zero it clears PRESSED, tells
 * clients, and opens the wire again through stateUpdated. bake recreates both the wire and the
 * timer, so a board baked while pressed still releases after a full PRESS_TICKS.
 */
package io.github.galranex.voltworks.circuits.components;

import com.google.common.collect.ImmutableCollection;

import io.github.galranex.voltworks.circuits.CircuitSounds;
import io.github.galranex.voltworks.circuits.circuitboard.ComponentCircuitBuilder;
import io.github.galranex.voltworks.circuits.components.properties.BooleanProperty;
import io.github.galranex.voltworks.circuits.components.properties.ComponentProperty;
import io.github.galranex.voltworks.circuits.schematic.BoardContext;
import io.github.galranex.voltworks.circuits.schematic.ComponentFootprint;
import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;
import io.github.galranex.voltworks.circuits.thermal.ThermalBuilder;
import io.github.galranex.voltworks.sim.SwitchedWire;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;

/** A push button: terminals 0 and 1 are joined for {@value #PRESS_TICKS} ticks after each use. */
public class ButtonComponent extends OrientableComponent implements IInteractableComponent, IGoggleLabel {
    public static final int PRESS_TICKS = 20;
    public static final float RESISTANCE = 0.1f;
    /**
     * Stored on the placed component, so it survives rebaking; bake reads it for the wire's
     * starting state and the timer.
     */
    public static final BooleanProperty PRESSED = (BooleanProperty) new BooleanProperty("voltworks", "button_pressed").hidden().unsafe();

    /**
     * Mutable holder kept in customData so tick can count down in place. BakedCircuit.build clears
     * customData before each bake, and bake puts a new one back.
     */
    private static final class Timer {
        int ticks;
    }

    public ButtonComponent(ComponentFootprint footprint) {
        super(footprint);
    }

    @Override
    protected void addProperties(ImmutableCollection.Builder<ComponentProperty<?>> properties) {
        super.addProperties(properties);
        properties.add(PRESSED, LABEL, current(10f));
    }

    @Override
    public void bake(@NotNull PlacedComponent placed, @NotNull ComponentCircuitBuilder builder, ThermalBuilder.@NotNull IEmitter thermals) {
        var wire = builder.connectSwitch(RESISTANCE, builder.terminalNode(0), builder.terminalNode(1), placed.get(PRESSED));
        placed.add(wire);
        var timer = new Timer();
        // A button baked while pressed gets a fresh full count, not whatever remained before.
        timer.ticks = placed.get(PRESSED) ? PRESS_TICKS : 0;
        placed.customData = timer;
        // The switch wire is the unit's heat source. The 10 A limit matches the current(10f)
        // rating listed among the properties.
        thermals.builder().setMaxCurrent(10f, RESISTANCE, 150f).setThermalMass(0.01f).addHeatSource(wire);
    }

    @Override
    public boolean tick(@NotNull PlacedComponent placed) {
        // Clients, and placements without a timer because they are not yet baked, do nothing. The
        // method returns true only while a count is running.
        if (placed.isClient() || !(placed.customData instanceof Timer timer) || timer.ticks <= 0) return false;
        // Pre-decrement: from 20, the release happens on the 20th call.
        if (--timer.ticks == 0) {
            placed.set(PRESSED, false);
            placed.notifyClients(PRESSED);
            stateUpdated(placed);
            placed.onServerWorld(() -> w -> CircuitSounds.MICROSWITCH_OFF.playOnServer(w, placed.getPos()));
        }
        return true;
    }

    @Override
    public void stateUpdated(@NotNull PlacedComponent placed) {
        // Before baking there are no wires; otherwise wires.get(0) is the switch that bake added.
        if (placed.wires.isEmpty()) return;
        ((SwitchedWire) placed.wires.get(0)).setState(placed.get(PRESSED));
    }

    @Override
    public VoxelShape getShape(@NotNull PlacedComponent component) {
        return IInteractableComponent.extrudedFootprint(component, 0.125f);
    }

    @Override
    public InteractionResult use(BoardContext board, PlacedComponent component, Player player) {
        component.set(PRESSED, true);
        if (!component.isClient()) {
            // Pressing again while already held restarts the count instead of extending it.
            if (component.customData instanceof Timer timer) timer.ticks = PRESS_TICKS;
            component.onServerWorld(() -> w -> CircuitSounds.MICROSWITCH_ON.playOnServer(w, component.getPos()));
            component.notifyClients(PRESSED);
            stateUpdated(component);
        }
        // Runs on both client and server, unlike the timer and sound handling above.
        board.markChanged();
        return InteractionResult.SUCCESS;
    }
}
