// Stand-in for Electro Energetics' ElectricalProperties (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.simulation.electrical_properties;

/**
 * A two-terminal branch between nodes n1 and n2 as a Norton pair: the current through it from n1 to n2 is
 * {@code (V(n1) - V(n2)) / resistance + currentSource}. See {@code ElectricalSimulation} for the sign convention.
 */
public class ElectricalProperties {
    public double resistance;
    public double currentSource;

    public ElectricalProperties() {
    }

    public ElectricalProperties(double resistance, double currentSource) {
        this.resistance = resistance;
        this.currentSource = currentSource;
    }

    public static ElectricalProperties resistor(double ohms) {
        return new ElectricalProperties(ohms, 0);
    }

    /** A source of {@code volts} with series {@code ohms}: open-circuit V(n2) - V(n1) = volts. */
    public static ElectricalProperties voltageSource(double ohms, double volts) {
        return new ElectricalProperties(ohms, volts / ohms);
    }
}
