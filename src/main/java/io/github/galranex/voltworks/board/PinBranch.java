package io.github.galranex.voltworks.board;

import com.george_vi.electroenergetics.simulation.electrical_properties.MicroTickingElectricalProperties;

/**
 * Branch from pin k to pin j, or to the reference when j is 0. The reference branch carries the Norton model (g0, j0) and
 * records the pin voltage; a mutual branch is a pure conductance.
 */
public class PinBranch extends MicroTickingElectricalProperties {

    private final BoardSim sim;

    private final int k;

    private final int j;

    private final long serial;

    public PinBranch(BoardSim sim, int k, int j, long serial) {
        this.sim = sim;
        this.k = k;
        this.j = j;
        this.serial = serial;
        // Until the first tick the branch is 1e9 Ω, nearly open.
        this.resistance = 1 / BoardSim.G_MIN;
    }

    @Override
    public void tick(double[] allVoltages, int microTick, int totalMicroTicks, int n1, int n2) {
        // The first branch to tick in a micro tick runs the shared sim step; later ones reuse its
        // results.
        this.sim.ensureStep(this.serial, microTick, totalMicroTicks);
        if (this.j == 0) {
            this.resistance = 1 / this.sim.g0[this.k];
            this.currentSource = this.sim.j0[this.k];
        } else {
            double g = this.sim.gp[this.k][this.j];
            // Mutual conductances below 1e-11 S become a 1e11 Ω open branch, avoiding 1/0.
            this.resistance = g > 1e-11 ? 1 / g : 1e11;
            this.currentSource = 0;
        }
    }

    @Override
    public void afterTick(double[] allVoltages, int n1, int n2, int microTick, int totalMicroTicks) {
        if (this.j == 0) {
            // Voltages are stored node-major per micro tick. With n1 = 2, 4 micro ticks and micro
            // tick 1, the index is 9.
            sim.pinU[this.k] = allVoltages[n1 * totalMicroTicks + microTick] - allVoltages[n2 * totalMicroTicks + microTick];
        }
    }
}
