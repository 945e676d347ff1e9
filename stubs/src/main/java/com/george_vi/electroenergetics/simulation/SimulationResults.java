// Stand-in for Electro Energetics' SimulationResults (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.simulation;

import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;

import java.util.Arrays;
import java.util.Map;

import net.minecraft.core.BlockPos;

/** Node voltages of one tick: one value per micro-tick for every node the network held. */
public class SimulationResults {
    private final Map<InWorldNode, Integer> index;
    private final double[] voltages;
    private final int microTicks;

    public SimulationResults(Map<InWorldNode, Integer> index, double[] voltages, int microTicks) {
        this.index = index;
        this.voltages = voltages;
        this.microTicks = microTicks;
    }

    /** The node's voltage for each micro-tick; an empty array for a node not in the network. */
    public double[] getVoltages(InWorldNode node) {
        Integer i = index.get(node);
        if (i == null) return new double[0];
        return Arrays.copyOfRange(voltages, i * microTicks, (i + 1) * microTicks);
    }

    /** Mean over the micro-ticks of (V(a) - V(b))^2 for nodes a and b of the block at pos; 0 if either is unknown. */
    public double getVoltageAtSqr(BlockPos pos, int a, int b) {
        double[] va = getVoltages(new InWorldNode(a, pos));
        double[] vb = getVoltages(new InWorldNode(b, pos));
        int n = Math.min(va.length, vb.length);
        if (n == 0) return 0;
        double sum = 0;
        for (int i = 0; i < n; i++) {
            double d = va[i] - vb[i];
            sum += d * d;
        }
        return sum / n;
    }

    /** Mean voltage difference V(a) - V(b) over the micro-ticks; 0 if either node is unknown. */
    public double getMeanDifference(InWorldNode a, InWorldNode b) {
        double[] va = getVoltages(a);
        double[] vb = getVoltages(b);
        int n = Math.min(va.length, vb.length);
        if (n == 0) return 0;
        double sum = 0;
        for (int i = 0; i < n; i++) sum += va[i] - vb[i];
        return sum / n;
    }
}
