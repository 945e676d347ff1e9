package io.github.galranex.voltworks.circuits.thermal;

import io.github.galranex.voltworks.circuits.Thermal;
import io.github.galranex.voltworks.sim.AbstractElectricWire;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes one thermal body of a component while it bakes: the wires that heat it, its heat capacity (J/°C), how
 * fast it sheds heat (W per °C above ambient) and the temperature at which it burns. Components get builders from
 * the {@link IEmitter} passed to {@code bake}; the baked circuit turns them into {@link ThermalUnit}s afterwards.
 */
public class ThermalBuilder {
    /** Hands out one builder per thermal body of the component being baked. */
    public interface IEmitter {
        ThermalBuilder builder();
    }

    /** Called with the new temperature after every thermal step (and whenever the temperature is set). */
    @FunctionalInterface
    public interface TemperatureCallback {
        void accept(float temperature);
    }

    final List<AbstractElectricWire> heatSources = new ArrayList<>();
    final List<TemperatureCallback> callbacks = new ArrayList<>();
    float thermalMass = 0.01f;
    float dissipationFactor = 0.05f;
    float overheatTemperature = Float.POSITIVE_INFINITY;
    private boolean overheatSet;

    public ThermalBuilder addHeatSource(AbstractElectricWire wire) {
        heatSources.add(wire);
        return this;
    }

    public ThermalBuilder setThermalMass(float joulesPerDegree) {
        this.thermalMass = joulesPerDegree;
        return this;
    }

    public ThermalBuilder setDissipationFactor(float wattsPerDegree) {
        this.dissipationFactor = wattsPerDegree;
        return this;
    }

    /**
     * The body settles at {@code temperature} while taking {@code power}; unless set otherwise it burns above that
     * temperature.
     */
    public ThermalBuilder setMaxPower(float power, float temperature) {
        this.dissipationFactor = Thermal.dissipationFactor(power, temperature);
        if (!overheatSet) this.overheatTemperature = temperature;
        return this;
    }

    /** {@link #setMaxPower} for {@code current} through {@code resistance}. */
    public ThermalBuilder setMaxCurrent(float current, float resistance, float temperature) {
        return setMaxPower(current * current * resistance, temperature);
    }

    public ThermalBuilder setOverheatTemperature(float temperature) {
        this.overheatTemperature = temperature;
        this.overheatSet = true;
        return this;
    }

    public ThermalBuilder withTemperatureCallback(TemperatureCallback callback) {
        callbacks.add(callback);
        return this;
    }
}
