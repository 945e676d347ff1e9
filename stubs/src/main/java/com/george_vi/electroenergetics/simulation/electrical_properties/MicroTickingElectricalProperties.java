// Stand-in for Electro Energetics' MicroTickingElectricalProperties (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.simulation.electrical_properties;

/**
 * A branch whose resistance and current source may change every micro-tick. {@code tick} runs before the
 * micro-tick's solve, {@code afterTick} after it. {@code allVoltages} holds every node's voltage laid out
 * {@code [node * totalMicroTicks + microTick]}; n1 and n2 are this branch's node indices.
 */
public class MicroTickingElectricalProperties extends ElectricalProperties {

    public void tick(double[] allVoltages, int microTick, int totalMicroTicks, int n1, int n2) {
    }

    public void afterTick(double[] allVoltages, int n1, int n2, int microTick, int totalMicroTicks) {
    }
}
