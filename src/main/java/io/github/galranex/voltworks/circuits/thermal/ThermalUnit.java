package io.github.galranex.voltworks.circuits.thermal;

import io.github.galranex.voltworks.circuits.Thermal;
import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;
import io.github.galranex.voltworks.sim.AbstractElectricWire;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.Vec3;

/**
 * The temperature of one thermal body of a placed component. Each game tick (1/20 s) it takes the power of its heat
 * sources and sheds {@code dissipation · (T − ambient)}, integrated exactly over the tick. With overheating on, a body
 * hotter than its overheat temperature for more than {@link Thermal#OVERHEAT_TICKS} ticks in a row burns: its
 * component is destroyed and every wire of the component opens.
 */
public class ThermalUnit {
    public static final float TICK_SECONDS = 0.05f;

    private final PlacedComponent placed;
    private final List<AbstractElectricWire> heatSources;
    private final List<ThermalBuilder.TemperatureCallback> callbacks;
    private final float thermalMass;
    private final float dissipationFactor;
    private final float overheatTemperature;
    private float ambient = Thermal.STANDARD_TEMPERATURE;
    private float temperature = Thermal.STANDARD_TEMPERATURE;
    private float power;
    private int overheatTicks;
    private boolean overheated;

    public ThermalUnit(PlacedComponent placed, ThermalBuilder builder) {
        this.placed = placed;
        this.heatSources = List.copyOf(builder.heatSources);
        this.callbacks = List.copyOf(builder.callbacks);
        this.thermalMass = Math.max(1e-6f, builder.thermalMass);
        this.dissipationFactor = Math.max(0, builder.dissipationFactor);
        this.overheatTemperature = builder.overheatTemperature;
    }

    public PlacedComponent getComponent() {
        return placed;
    }

    /** The component's id; a component may own several units. */
    public UUID getId() {
        return placed.uuid;
    }

    public Vec3 getPosition() {
        return placed.getExactPos();
    }

    public float getTemperature() {
        return temperature;
    }

    /** Sets the temperature (clients mirror the server's) and runs the callbacks. */
    public void setTemperature(float temperature) {
        this.temperature = temperature;
        notifyCallbacks();
    }

    public float getOverheatTemperature() {
        return overheatTemperature;
    }

    public float getPower() {
        return power;
    }

    public boolean hasOverheated() {
        return overheated;
    }

    public void setAmbientTemperature(float ambient, boolean resetTemperature) {
        this.ambient = ambient;
        if (resetTemperature) this.temperature = ambient;
    }

    private void notifyCallbacks() {
        for (var callback : callbacks) callback.accept(temperature);
    }

    /** One game tick; returns true when the unit burnt in this tick. */
    public boolean tick(float coolingMultiplier) {
        power = 0;
        for (var wire : heatSources) {
            double p = wire.power();
            if (Double.isFinite(p)) power += (float) p;
        }
        float k = dissipationFactor * Math.max(0, coolingMultiplier);
        if (k > 0) {
            float equilibrium = ambient + power / k;
            temperature = equilibrium + (temperature - equilibrium) * (float) Math.exp(-k * TICK_SECONDS / thermalMass);
        } else {
            temperature += power * TICK_SECONDS / thermalMass;
        }
        if (!Float.isFinite(temperature)) temperature = ambient;
        notifyCallbacks();
        if (overheated || !Thermal.shouldOverheat()) return false;
        if (temperature > overheatTemperature) {
            if (++overheatTicks > Thermal.OVERHEAT_TICKS) {
                burn();
                return true;
            }
        } else {
            overheatTicks = 0;
        }
        return false;
    }

    /** Destroys the component: it stops conducting until repaired. */
    public void burn() {
        overheated = true;
        placed.destroyed = true;
        for (var wire : placed.wires) wire.setBroken(true);
        for (var wire : heatSources) wire.setBroken(true);
    }

    public void write(CompoundTag tag) {
        tag.putFloat("T", temperature);
        if (overheated) tag.putBoolean("Burnt", true);
    }

    public void read(CompoundTag tag) {
        if (tag.contains("T")) temperature = tag.getFloat("T");
        if (tag.getBoolean("Burnt")) burn();
        notifyCallbacks();
    }
}
