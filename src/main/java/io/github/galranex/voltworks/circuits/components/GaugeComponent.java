/*
 * Shared base for panel meters that put one resistive wire between terminals 0 and 1 and display a
 * measured value. Subclasses supply the full-scale property, the meter resistance and how to read
 * the value from the wire. On the server, tick measures, writes READING and syncs it only when the
 * change is visible. Every tick then recomputes the needle fraction into the FloatPair custom
 * data, so the renderer sees both the previous and the current position.
 */
package io.github.galranex.voltworks.circuits.components;

import com.google.common.collect.ImmutableCollection;

import io.github.galranex.voltworks.circuits.Unit;
import io.github.galranex.voltworks.circuits.circuitboard.ComponentCircuitBuilder;
import io.github.galranex.voltworks.circuits.components.properties.ComponentProperty;
import io.github.galranex.voltworks.circuits.components.properties.FloatProperty;
import io.github.galranex.voltworks.circuits.schematic.ComponentFootprint;
import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;
import io.github.galranex.voltworks.circuits.thermal.ThermalBuilder;

import java.util.List;

import net.minecraft.ChatFormatting;

import org.jetbrains.annotations.NotNull;

/**
 * A panel meter between terminals 0 (+) and 1 (−). The server writes the measured value into {@link #READING}
 * (synced to clients); the needle position (reading over full scale, clamped to ±1) is kept as {@link Component.FloatPair}
 * custom data for rendering.
 */
public abstract class GaugeComponent extends OrientableComponent implements IGoggleLabel {
    /**
     * Hidden, and wide enough (±1e9) to hold any reading; the needle clamps it, not the property.
     */
    public static final FloatProperty READING = (FloatProperty) new FloatProperty("voltworks", "gauge_reading", 0f, -1e9f, 1e9f).hidden();

    /**
     * Used only to format READING in the goggle tooltip.
     */
    private final Unit unit;

    protected GaugeComponent(ComponentFootprint footprint, Unit unit) {
        super(footprint);
        this.unit = unit;
    }

    /**
     * Also the value the needle divides by, so a subclass's full-scale property sets both the
     * range and the sync threshold.
     */
    protected abstract FloatProperty fullScale();

    /** The meter's internal resistance. */
    protected abstract double resistance(PlacedComponent placed);

    /** The measured value, read off the meter's wire. */
    protected abstract double measure(PlacedComponent placed);

    @Override
    protected void addProperties(ImmutableCollection.Builder<ComponentProperty<?>> properties) {
        super.addProperties(properties);
        // Listed after LABEL so the meter gets a label, its range and the synced reading.
        properties.add(LABEL, fullScale(), READING);
    }

    @Override
    public void bake(@NotNull PlacedComponent placed, @NotNull ComponentCircuitBuilder builder, ThermalBuilder.@NotNull IEmitter thermals) {
        // The resistance comes from the subclass at bake time, so changing the full scale takes
        // effect on the next bake.
        var wire = builder.connect((float) resistance(placed), builder.terminalNode(0), builder.terminalNode(1));
        placed.add(wire);
        var needle = new FloatPair();
        // prev is set equal to current, so the first rendered frame does not sweep from zero.
        needle.current = needle.prev = needle(placed);
        placed.customData = needle;
    }

    /**
     * The needle is READING divided by the full scale, clamped to −1…1: 0.5 A on a 1 A meter gives
     * 0.5, and −3 A gives −1; a non-positive full scale gives 0.
     */
    private float needle(PlacedComponent placed) {
        float full = placed.get(fullScale());
        return full <= 0 ? 0 : Math.max(-1, Math.min(1, placed.get(READING) / full));
    }

    @Override
    public boolean tick(@NotNull PlacedComponent placed) {
        // Only the server measures; clients get READING through notifyClients.
        if (!placed.isClient() && !placed.wires.isEmpty()) {
            // A destroyed meter reads 0.
            float value = placed.destroyed ? 0 : (float) measure(placed);
            // On a 1 A meter a change must exceed 0.002 A to resync, but any move to or from
            // exactly zero always resyncs so an idle meter settles at 0.
            float old = placed.get(READING);
            // resync only for visible moves: 0.2 % of full scale
            if (Math.abs(value - old) > 0.002f * placed.get(fullScale()) || (value == 0) != (old == 0)) {
                placed.set(READING, value);
                placed.notifyClients(READING);
            }
        }
        // Runs on both sides, so clients move the needle from the last synced READING.
        if (placed.customData instanceof FloatPair needle) {
            needle.prev = needle.current;
            needle.current = needle(placed);
        }
        return true;
    }

    @Override
    public void addToGoggleTooltip(PlacedComponent placed, List<net.minecraft.network.chat.Component> tooltip, boolean isPlayerSneaking) {
        // The label line goes first, then the formatted reading in gold.
        IGoggleLabel.super.addToGoggleTooltip(placed, tooltip, isPlayerSneaking);
        tooltip.add(net.minecraft.network.chat.Component.literal("    ")
                .append(unit.formatWithPrefixes(placed.get(READING)).component().copy().withStyle(ChatFormatting.GOLD)));
    }
}
