/*
 * Simulates a replaceable fuse as a switched wire whose closed state mirrors STATE. On the server
 * each tick compares the absolute wire current against MAX_CURRENT, counting consecutive overload
 * ticks in an Overload object kept as the part's custom data. When the count passes the limit or
 * the current exceeds twice the rating, STATE becomes BLOWN, clients are told, and stateUpdated
 * opens the wire. Using the holder toggles between a good fuse and an empty holder, and
 * stateUpdated is the single place that pushes STATE onto the wire and clears the counter.
 */
package io.github.galranex.voltworks.circuits.components;

import com.google.common.collect.ImmutableCollection;

import io.github.galranex.voltworks.circuits.CircuitSounds;
import io.github.galranex.voltworks.circuits.Thermal;
import io.github.galranex.voltworks.circuits.Unit;
import io.github.galranex.voltworks.circuits.circuitboard.ComponentCircuitBuilder;
import io.github.galranex.voltworks.circuits.components.properties.ComponentProperty;
import io.github.galranex.voltworks.circuits.components.properties.EnumProperty;
import io.github.galranex.voltworks.circuits.components.properties.FloatProperty;
import io.github.galranex.voltworks.circuits.schematic.BoardContext;
import io.github.galranex.voltworks.circuits.schematic.ComponentFootprint;
import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;
import io.github.galranex.voltworks.circuits.thermal.ThermalBuilder;
import io.github.galranex.voltworks.sim.SwitchedWire;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;

/**
 * A fuse between terminals 0 and 1. The fuse blows when more than MAX_CURRENT flows for more than
 * {@link Thermal#OVERHEAT_TICKS} ticks in a row (at once above twice that). Using the holder puts in a new fuse, or
 * takes a good one out.
 */
public class FuseHolderComponent extends OrientableComponent implements IInteractableComponent, IGoggleLabel {
    /**
     * Resistance of the switched wire while closed, kept small so a good fuse barely affects the
     * circuit.
     */
    public static final float RESISTANCE = 0.01f;
    public static final FloatProperty MAX_CURRENT = new FloatProperty("voltworks", "fuse_max_current", 1f, 0.01f, 100f) {
        @Override
        public String format(Float value) {
            return Unit.CURRENT.formatWithPrefixes(value).string();
        }
    };
    /**
     * Saved holder contents; bake and stateUpdated only close the wire for CLOSED, so EMPTY and
     * BLOWN both leave it open.
     */
    public static final EnumProperty<FuseState> STATE = new EnumProperty<>("voltworks", "fuse_state", FuseState.class);

    /**
     * Per-part counter of consecutive overload ticks, stored as the placed part's custom data.
     */
    private static final class Overload {
        int ticks;
    }

    public FuseHolderComponent(ComponentFootprint footprint) {
        super(footprint);
    }

    @Override
    protected void addProperties(ImmutableCollection.Builder<ComponentProperty<?>> properties) {
        super.addProperties(properties);
        properties.add(LABEL, MAX_CURRENT, STATE);
    }

    @Override
    public void bake(@NotNull PlacedComponent placed, @NotNull ComponentCircuitBuilder builder, ThermalBuilder.@NotNull IEmitter thermals) {
        // The wire starts in the saved state, so a rebake of a blown or empty holder stays open.
        var wire = builder.connectSwitch(RESISTANCE, builder.terminalNode(0), builder.terminalNode(1),
                placed.get(STATE) == FuseState.CLOSED);
        placed.add(wire);
        // A fresh counter on every bake, so overload history never carries over a rebake.
        placed.customData = new Overload();
    }

    @Override
    public boolean tick(@NotNull PlacedComponent placed) {
        // Only the server judges overloads, and only while a good fuse is in.
        if (placed.isClient() || placed.wires.isEmpty() || placed.get(STATE) != FuseState.CLOSED) return false;
        // Without the counter from bake there is nothing to track, so the tick is skipped.
        if (!(placed.customData instanceof Overload overload)) return false;
        // Absolute value, so current in either direction counts.
        double amps = Math.abs(placed.wires.get(0).current());
        float max = placed.get(MAX_CURRENT);
        // Any tick at or below the rating resets the count, so only an unbroken run of overload
        // ticks blows the fuse.
        if (amps > max) overload.ticks++;
        else overload.ticks = 0;
        // With a 1 A rating, 1.5 A blows only after more than OVERHEAT_TICKS ticks in a row, while
        // 2.5 A blows on the first tick.
        if (overload.ticks > Thermal.OVERHEAT_TICKS || amps > 2 * max) {
            placed.set(STATE, FuseState.BLOWN);
            placed.notifyClients(STATE);
            stateUpdated(placed);
            // The sound is handed to the server world rather than played here.
            placed.onServerWorld(() -> w -> CircuitSounds.COMPONENT_EXPLODE.playOnServer(w, placed.getPos(), 0.4f, 1.6f));
        }
        return true;
    }

    @Override
    public void stateUpdated(@NotNull PlacedComponent placed) {
        // Before baking there is no wire to switch.
        if (placed.wires.isEmpty()) return;
        ((SwitchedWire) placed.wires.get(0)).setState(placed.get(STATE) == FuseState.CLOSED);
        // Any state change, including a new fuse, starts the overload count again.
        if (placed.customData instanceof Overload overload) overload.ticks = 0;
    }

    @Override
    public VoxelShape getShape(@NotNull PlacedComponent component) {
        // A slab 0.125 blocks above the plate over the footprint, used as the click target.
        return IInteractableComponent.extrudedFootprint(component, 0.125f);
    }

    @Override
    public InteractionResult use(BoardContext board, PlacedComponent component, Player player) {
        // CLOSED goes to EMPTY; EMPTY and BLOWN both go to CLOSED, so a blown fuse is replaced in
        // one use.
        component.set(STATE, component.get(STATE) == FuseState.CLOSED ? FuseState.EMPTY : FuseState.CLOSED);
        // The client only changes its local copy; the server syncs the state and switches the
        // wire.
        if (!component.isClient()) {
            component.notifyClients(STATE);
            stateUpdated(component);
        }
        // Marked on both sides so the board saves or redraws the new state.
        board.markChanged();
        return InteractionResult.SUCCESS;
    }
}
