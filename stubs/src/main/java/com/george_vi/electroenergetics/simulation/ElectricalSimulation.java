// Stand-in for Electro Energetics' circuit solver (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.simulation;

import com.george_vi.electroenergetics.config.CEEConfigs;
import com.george_vi.electroenergetics.devices.device.DevicesSavedData;
import com.george_vi.electroenergetics.devices.device.SimulatedDevice;
import com.george_vi.electroenergetics.events.AddToElectricGraphEvent;
import com.george_vi.electroenergetics.foundation.device.SimpleElectricalDevice;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;
import com.george_vi.electroenergetics.foundation.nodes.InWorldNodeConnection;
import com.george_vi.electroenergetics.simulation.electrical_properties.ElectricalProperties;
import com.george_vi.electroenergetics.simulation.electrical_properties.MicroTickingElectricalProperties;
import com.george_vi.electroenergetics.simulation.infrastructure.InfrastructureSavedData;
import com.george_vi.electroenergetics.simulation.infrastructure.WireData;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;

import org.ejml.data.DMatrixRMaj;
import org.ejml.dense.row.factory.LinearSolverFactory_DDRM;
import org.ejml.interfaces.linsol.LinearSolverDense;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One server tick of the electrical network, solved by nodal analysis.
 * <p>
 * Sign convention. Every branch joins nodes n1 and n2 and carries, from n1 to n2, the current
 * {@code (V(n1) - V(n2)) / resistance + currentSource}. A voltage source with series resistance
 * ({@code Builder.voltageSourceWithResistance(a, b, ohms, volts)}) is that branch with
 * {@code currentSource = volts / ohms} (its Norton equivalent), so with no load
 * {@code V(b) - V(a) = volts}: the source raises node b by {@code volts} over node a. A battery that passes
 * {@code -V} between its bus pins 2 and 3 therefore has pin 2 positive, and a panel that passes {@code -V}
 * between nodes 0 and 1 has node 0 positive.
 * <p>
 * Per tick: every device's {@code preTick}, every stored wire as a resistor (its resistance x length),
 * {@link AddToElectricGraphEvent}; then per micro-tick the micro-ticking branches {@code tick}, the node
 * voltages are solved with EJML (each connected island held at 0 V at its highest-priority
 * {@code defaultZeroPotential} node, else its first node), and the micro-ticking branches {@code afterTick};
 * finally every device's {@code postTick}.
 */
public final class ElectricalSimulation {
    private static final Logger LOGGER = LoggerFactory.getLogger("ElectroEnergetics");
    /** Smallest branch resistance the solver accepts (a zero or negative resistance is a short of this). */
    public static final double MIN_RESISTANCE = 1e-6;
    /** Tiny conductance from every node to its reference, so open nodes do not make the matrix singular. */
    private static final double G_MIN = 1e-12;

    private static final Map<Level, SimulationResults> LAST = new WeakHashMap<>();

    private ElectricalSimulation() {
    }

    /** The results of the level's last tick, or null before the first. */
    public static SimulationResults lastResults(Level level) {
        return LAST.get(level);
    }

    public static void tick(ServerLevel level) {
        DevicesSavedData devices = DevicesSavedData.load(level);
        InfrastructureSavedData sd = InfrastructureSavedData.load(level);
        BridgeCollector collector = new BridgeCollector(sd);
        List<SimulatedDevice> all = devices.snapshot();
        for (SimulatedDevice d : all) {
            if (!(d instanceof SimpleElectricalDevice e)) continue;
            try {
                e.preTick(collector);
            } catch (RuntimeException ex) {
                LOGGER.warn("device {} at {} failed in preTick: {}", d.type, d.pos, ex.toString());
            }
        }
        for (Map.Entry<InWorldNodeConnection, WireData> w : sd.getAllConnections().entrySet()) {
            collector.bridge(w.getKey().node1(), w.getKey().node2(),
                    ElectricalProperties.resistor(Math.max(MIN_RESISTANCE, w.getValue().getResistance())));
        }
        NeoForge.EVENT_BUS.post(new AddToElectricGraphEvent(level, collector));
        int micro = Math.max(1, CEEConfigs.server().simulationConfig.microTicks.get());
        SimulationResults results = solve(collector, micro);
        LAST.put(level, results);
        for (SimulatedDevice d : all) {
            if (!(d instanceof SimpleElectricalDevice e)) continue;
            try {
                e.postTick(results);
            } catch (RuntimeException ex) {
                LOGGER.warn("device {} at {} failed in postTick: {}", d.type, d.pos, ex.toString());
            }
        }
        if (!all.isEmpty()) devices.setDirty();
    }

    /** Solves the collected network for {@code micro} micro-ticks. */
    public static SimulationResults solve(BridgeCollector c, int micro) {
        Map<InWorldNode, Integer> index = new LinkedHashMap<>();
        List<BridgeCollector.Bridge> bridges = c.bridges;
        int[][] ends = new int[bridges.size()][2];
        for (int k = 0; k < bridges.size(); k++) {
            ends[k][0] = index.computeIfAbsent(bridges.get(k).a(), x -> index.size());
            ends[k][1] = index.computeIfAbsent(bridges.get(k).b(), x -> index.size());
        }
        for (InWorldNode z : c.zeroPriorities.keySet()) index.computeIfAbsent(z, x -> index.size());
        int n = index.size();
        double[] all = new double[n * micro];
        if (n == 0) return new SimulationResults(index, all, micro);

        // islands (union-find) and one reference node per island
        int[] parent = new int[n];
        for (int i = 0; i < n; i++) parent[i] = i;
        for (int[] e : ends) {
            int ra = find(parent, e[0]);
            int rb = find(parent, e[1]);
            if (ra != rb) parent[ra] = rb;
        }
        int[] ref = new int[n];
        long[] best = new long[n];
        Arrays.fill(ref, -1);
        InWorldNode[] nodes = new InWorldNode[n];
        index.forEach((node, i) -> nodes[i] = node);
        for (int i = 0; i < n; i++) {
            int root = find(parent, i);
            Integer p = c.zeroPriorities.get(nodes[i]);
            long priority = p == null ? Long.MIN_VALUE : p;
            if (ref[root] == -1 || priority > best[root]) {
                ref[root] = i;
                best[root] = priority;
            }
        }
        boolean[] isRef = new boolean[n];
        for (int i = 0; i < n; i++) if (ref[i] >= 0) isRef[ref[i]] = true;

        DMatrixRMaj g = new DMatrixRMaj(n, n);
        DMatrixRMaj rhs = new DMatrixRMaj(n, 1);
        DMatrixRMaj x = new DMatrixRMaj(n, 1);
        LinearSolverDense<DMatrixRMaj> solver = LinearSolverFactory_DDRM.lu(n);
        for (int m = 0; m < micro; m++) {
            for (int k = 0; k < ends.length; k++) {
                if (bridges.get(k).properties() instanceof MicroTickingElectricalProperties mt) {
                    mt.tick(all, m, micro, ends[k][0], ends[k][1]);
                }
            }
            g.zero();
            rhs.zero();
            for (int k = 0; k < ends.length; k++) {
                int a = ends[k][0];
                int b = ends[k][1];
                if (a == b) continue;
                ElectricalProperties p = bridges.get(k).properties();
                double r = p.resistance;
                if (Double.isNaN(r) || r < MIN_RESISTANCE) r = MIN_RESISTANCE;
                double cond = Double.isInfinite(r) ? 0 : 1 / r;
                g.add(a, a, cond);
                g.add(b, b, cond);
                g.add(a, b, -cond);
                g.add(b, a, -cond);
                double is = Double.isFinite(p.currentSource) ? p.currentSource : 0;
                rhs.add(a, 0, -is);
                rhs.add(b, 0, is);
            }
            for (int i = 0; i < n; i++) {
                if (isRef[i]) {
                    for (int j = 0; j < n; j++) g.set(i, j, 0);
                    g.set(i, i, 1);
                    rhs.set(i, 0, 0);
                } else {
                    g.add(i, i, G_MIN);
                }
            }
            boolean ok = solver.setA(g) && solve(solver, rhs, x);
            for (int i = 0; i < n; i++) {
                double v = ok ? x.get(i, 0) : 0;
                all[i * micro + m] = Double.isFinite(v) ? v : 0;
            }
            for (int k = 0; k < ends.length; k++) {
                if (bridges.get(k).properties() instanceof MicroTickingElectricalProperties mt) {
                    mt.afterTick(all, ends[k][0], ends[k][1], m, micro);
                }
            }
        }
        return new SimulationResults(index, all, micro);
    }

    private static boolean solve(LinearSolverDense<DMatrixRMaj> solver, DMatrixRMaj rhs, DMatrixRMaj x) {
        solver.solve(rhs, x);
        for (int i = 0; i < x.getNumRows(); i++) if (!Double.isFinite(x.get(i, 0))) return false;
        return true;
    }

    private static int find(int[] parent, int i) {
        while (parent[i] != i) {
            parent[i] = parent[parent[i]];
            i = parent[i];
        }
        return i;
    }
}
