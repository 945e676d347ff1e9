package io.github.galranex.voltworks.circuits.components;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;

import io.github.galranex.voltworks.circuits.Unit;
import io.github.galranex.voltworks.circuits.circuitboard.ComponentCircuitBuilder;
import io.github.galranex.voltworks.circuits.components.properties.ComponentProperty;
import io.github.galranex.voltworks.circuits.components.properties.ConstantProperty;
import io.github.galranex.voltworks.circuits.schematic.ComponentFootprint;
import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;
import io.github.galranex.voltworks.circuits.thermal.ThermalBuilder;

import java.util.Collection;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

/**
 * A kind of circuit part (registered in {@link ComponentRegistry}). Placed copies live in schematics as
 * {@link PlacedComponent}s; {@link #bake} turns one into simulator wires and thermal units.
 */
public abstract class Component {
    private final ComponentFootprint footprint;
    private List<ComponentProperty<?>> properties;

    protected Component(ComponentFootprint footprint) {
        this.footprint = footprint;
    }

    /** The footprint as drawn, before any orientation. */
    public ComponentFootprint getFootprint() {
        return footprint;
    }

    /** The footprint of a placed copy, turned and mirrored as its properties say. */
    public ComponentFootprint getFootprint(PlacedComponent placed) {
        return footprint;
    }

    protected void addProperties(ImmutableCollection.Builder<ComponentProperty<?>> properties) {
    }

    public Collection<ComponentProperty<?>> getProperties() {
        if (properties == null) {
            ImmutableList.Builder<ComponentProperty<?>> builder = ImmutableList.builder();
            addProperties(builder);
            properties = builder.build();
        }
        return properties;
    }

    /** Adds this part's wires and nodes to the circuit and its heat sources to thermal units. */
    public abstract void bake(@NotNull PlacedComponent placed, @NotNull ComponentCircuitBuilder builder,
                              ThermalBuilder.@NotNull IEmitter thermals);

    /** Per game tick, on server and client; returns whether the component did anything. */
    public boolean tick(@NotNull PlacedComponent placed) {
        return false;
    }

    /** Applies changed property values to the baked wires. */
    public void stateUpdated(@NotNull PlacedComponent placed) {
    }

    public @NotNull ResourceLocation getModelId(@NotNull PlacedComponent placed) {
        return ComponentRegistry.getId(this);
    }

    public @NotNull Collection<ResourceLocation> requestedModels() {
        return List.of(ComponentRegistry.getId(this));
    }

    /** Migrates a component tag written by an older schematic version. */
    public void dataFixup(@NotNull CompoundTag tag, int version) {
    }

    /** Client side: steps interpolated render data. */
    public void renderDataTick(@NotNull PlacedComponent placed) {
        if (placed.customData instanceof FloatPair pair) pair.prev = pair.current;
    }

    // ---- ratings shown with the properties ----

    public static ConstantProperty current(float amps) {
        return new ConstantProperty("voltworks", "max_current", Unit.CURRENT.formatWithPrefixes(amps).component());
    }

    public static ConstantProperty power(float watts) {
        return new ConstantProperty("voltworks", "max_power", Unit.POWER.formatWithPrefixes(watts).component());
    }

    public static ConstantProperty voltage(float volts) {
        return new ConstantProperty("voltworks", "max_voltage", Unit.VOLTAGE.formatWithPrefixes(volts).component());
    }

    /** A value with its previous tick's value, for smooth rendering. */
    public static class FloatPair {
        public float prev;
        public float current;

        public float value() {
            return current;
        }

        public float value(float partialTicks) {
            return prev + (current - prev) * partialTicks;
        }
    }

    @Override
    public String toString() {
        var id = ComponentRegistry.REGISTRY.getKey(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }
}
