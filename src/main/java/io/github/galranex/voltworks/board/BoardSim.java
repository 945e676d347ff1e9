package io.github.galranex.voltworks.board;

import io.github.galranex.voltworks.circuits.circuitboard.BakedCircuit;
import io.github.galranex.voltworks.circuits.schematic.CircuitSchematic;
import io.github.galranex.voltworks.circuits.schematic.PlacedComponent;
import io.github.galranex.voltworks.sim.ElectricalNetwork;
import io.github.galranex.voltworks.sim.node.FloatingNode;
import io.github.galranex.voltworks.sim.node.INode;
import io.github.galranex.voltworks.sim.node.VoltageSourceCoupling;
import io.github.galranex.voltworks.sim.solver.JavaMNA;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.ejml.data.DMatrixRMaj;

/**
 * The electrical solver for one board.
 *
 * <p>Each of the board's pins (its external terminals, plus one per link via) is driven by a voltage source.
 * {@link #step} applies the pin voltages, steps the internal {@link ElectricalNetwork} one sub-tick and records each
 * pin's current; {@link #linearize} probes the MNA's linearized solve once per pin to fill the admittance matrix, and
 * {@link #updateEquivalent} turns it into a Norton equivalent ({@code g0}, {@code gp}, {@code j0}).</p>
 */
public class BoardSim {

    /** Floor for the per-pin conductance to ground. */
    public static final double G_MIN = 1e-9;

    /** Pin count: the connector pins plus one per link via. */
    public final int pins;
    /** Number of connector pins, i.e. the circuit's external nodes. */
    public final int connectorPins;
    /**
     * Immutable copy of the vias passed in; via i becomes pin connectorPins + i.
     */
    public final List<PlacedComponent> linkVias;

    /** The shared netlist. */
    public final BakedCircuit circuit;
    private final ElectricalNetwork network;
    private final FloatingNode[] pinNodes;

    /**
     * One voltage source per pin, at the same index as pinNodes. Its current gives the pin
     * current, and its MNA index is where linearize() injects and reads.
     */
    private final VoltageSourceCoupling[] sources;
    /** Pin voltages, applied to the sources each sub-tick. */
    final double[] pinU;
    // Norton equivalent: conductance to ground, pairwise conductances and current offsets
    final double[] g0;
    /**
     * Symmetric, with a zero diagonal. Row and column 0 are never written.
     */
    final double[][] gp;
    final double[] j0;
    /** Per-pin current, refreshed each coupled sub-tick. */
    final double[] current;
    /** Linearized admittance matrix, filled by {@link #linearize} and read by {@link #updateEquivalent}. */
    private final double[][] y;
    /**
     * Right-hand side and solution buffers for the {@link #linearize} probes.
     */
    private DMatrixRMaj rhs, sens;
    long serial = -1;
    /** Serial and sub-tick of the last step, so {@link #ensureStep} runs each pair only once. */
    private long steppedSerial = -1;
    /**
     * Both markers start at -1, so the first ensureStep call steps unless it passes serial -1 with
     * sub-tick -1.
     */
    private int steppedMicroTick = -1;
    /** Whether the last sub-tick converged. */
    boolean converged = true;
    /**
     * Counts sub-ticks whose linearization failed. On those, g0, gp and j0 keep their previous
     * values.
     */
    int badSteps;

    /**
     * Builds a sim without link vias, seeding the pin voltages from {@code seedU} (may be null).
     */
    public BoardSim(BakedCircuit circuit, double[] seedU) {
        this(circuit, seedU, List.of());
    }

    /**
     * @param linkVias link vias whose nodes become pins after the connector pins, in this order — pin
     *                 {@code connectorPins + i} is {@code linkVias[i]}'s node
     */
    public BoardSim(BakedCircuit circuit, double[] seedU, List<PlacedComponent> linkVias) {
        this.circuit = circuit;
        this.linkVias = List.copyOf(linkVias);
        this.connectorPins = circuit.externalNodes.size();
        this.pins = connectorPins + this.linkVias.size();
        pinU = new double[pins];
        // Extra seed entries are ignored. A short seed leaves the remaining pins at 0 V.
        if (seedU != null) System.arraycopy(seedU, 0, pinU, 0, Math.min(pins, seedU.length));
        g0 = new double[pins];
        gp = new double[pins][pins];
        j0 = new double[pins];
        current = new double[pins];
        y = new double[pins][pins];
        // Pin 0 and any board that never linearizes keep this floor rather than a zero
        // conductance.
        for (int j = 0; j < pins; j++) g0[j] = G_MIN;

        network = new ElectricalNetwork(true);
        network.maxIterations = nonLinear -> 200;
        network.setPrecision(1e-7, 1e-14, 1e-6, 0.99);

        network.bjtSmoothAlpha = 0.5;
        network.diodeSmoothAlpha = 0.025;

        // Link-via nodes become pins, so they are skipped when adding the internal nodes.
        pinNodes = new FloatingNode[pins];
        for (int j = 0; j < connectorPins; j++)
            pinNodes[j] = circuit.externalNodes.get(j);
        // Identity set, so the skip below matches these exact node objects and ignores any
        // equals() override.
        Set<INode> linkViaNodes =
                Collections.newSetFromMap(new IdentityHashMap<>());
        for (int i = 0; i < this.linkVias.size(); i++) {
            // Terminal 0 of the via supplies its node.
            FloatingNode node = circuit.getNode(new CircuitSchematic.Node(this.linkVias.get(i), 0));
            pinNodes[connectorPins + i] = node;
            linkViaNodes.add(node);
        }

        sources = new VoltageSourceCoupling[pins];
        for (int j = 0; j < pins; j++) {
            network.addNode(pinNodes[j]);
            // pin 0 is held at 0 V
            sources[j] = new VoltageSourceCoupling(pinNodes[j], null, 0, (float) (j == 0 ? 0 : pinU[j]));
            network.addNode(sources[j]);
        }
        for (var node : circuit.internalNodes)
            if (!linkViaNodes.contains(node)) network.addNode(node);


        circuit.wires.forEach(network::addWire);
    }

    /**
     * Whether the board has at least two pins and so takes part in coupled solving; otherwise it runs on its own via
     * {@link #standaloneTick}.
     */
    public boolean coupled() {
        return pins >= 2;
    }

    /**
     * Steps the given sub-tick once per {@code serial}, recording the time spent in {@link BoardStats#SIM_NS}.
     */
    void ensureStep(long serial, int microTick, int totalMicroTicks) {
        // Repeat calls for the same serial and sub-tick are no-ops, so several callers can request
        // the same step.
        if (steppedSerial == serial && steppedMicroTick == microTick) return;
        steppedSerial = serial;
        steppedMicroTick = microTick;
        long t0 = System.nanoTime();
        step(microTick, totalMicroTicks);
        BoardStats.SIM_NS.add(System.nanoTime() - t0);
    }

    /**
     * Steps the board on its own for a solo board: {@code totalMicroTicks} sub-ticks.
     */
    public void standaloneTick(int totalMicroTicks) {
        for (int k = 0; k < totalMicroTicks; k++) step(k, totalMicroTicks);
    }

    //we don't collect current for solo board now
    private void step(int microTick, int totalMicroTicks) {
        // The network is prepared once per tick, on sub-tick 0. Callers must therefore start each
        // tick at 0, as standaloneTick does.
        if (microTick == 0) network.prepare(totalMicroTicks);
        // pin 0 stays at 0 V
        for (int j = 1; j < pins; j++) sources[j].setVoltage(pinU[j]);

        network.singleTick();
        converged = network.isConverged();

        // Solo boards stop here, so current, g0, gp and j0 are not refreshed for them.
        if (!coupled()) return;
        // pin current is the source current with the sign flipped
        for (int j = 0; j < pins; j++) current[j] = -sources[j].getCurrent();

        if (linearize()) updateEquivalent();
        else badSteps++;
    }

    /**
     * Probes the linearized solve once per pin to fill {@link #y}, returning false on a failed solve or a
     * non-finite pin current.
     */
    private boolean linearize() {
        if (!(network.getMna() instanceof JavaMNA mna)) return false;
        int n = network.getNodes().size();
        // The buffers are reallocated only when the network's node count changes.
        if (rhs == null || rhs.getNumRows() != n) {
            rhs = new DMatrixRMaj(n, 1);
            sens = new DMatrixRMaj(n, 1);
        }
        // Pin 0 is the 0 V reference, so only pins 1 and up are excited. Row and column 0 of y
        // stay unfilled.
        for (int k = 1; k < pins; k++) {
            rhs.zero();
            rhs.set(sources[k].getIndex(), 0, 1); // unit excitation on pin k's source
            if (!mna.solveLinearized(rhs, sens)) return false;
            for (int j = 1; j < pins; j++)
                y[j][k] = -sens.get(sources[j].getIndex(), 0);
        }
        // Currents were recorded before the probes. They are checked last, so a non-finite current
        // fails the step even when every solve succeeded.
        for (int a = 0; a < pins; a++) if (!Double.isFinite(current[a])) return false;
        return true;
    }

    /**
     * Turns {@link #y} into a Norton equivalent: symmetric non-negative pairwise conductances {@code gp}, and per pin
     * a conductance to ground {@code g0} (floored at {@link #G_MIN}) with a current offset {@code j0}. Pin 0 is left
     * untouched.
     */
    private void updateEquivalent() {
        for (int a = 1; a < pins; a++)
            for (int b = a + 1; b < pins; b++) {
                double g = 0.0;
                double gab = -y[a][b];
                double gba = -y[b][a];
                // A coupling counts only when both off-diagonal entries are negative, and it takes
                // the smaller magnitude to stay symmetric. Example: y[1][2] = -0.3 and y[2][1] =
                // -0.5 give g = 0.3; if either is non-negative, g = 0.
                if (gab > 0 && gba > 0) g = Math.min(gab, gba);
                gp[b][a] = gp[a][b] = g;
            }
        for (int a = 1; a < pins; a++) {
            double g0a = y[a][a];
            double j0a = 0.0;
            for (int b = 1; b < pins; b++) {
                if (b == a) continue;
                g0a -= gp[a][b];
                j0a += gp[a][b] * (pinU[a] - pinU[b]);
            }
            // Removing the pairwise terms can leave the diagonal at zero or below, hence the
            // floor.
            g0[a] = Math.max(G_MIN, g0a);
            // The offset makes the model reproduce the measured current at the present voltages.
            // Example: current 2e-3, g0 1e-3, U 1 V, no pairwise terms gives j0 = 1e-3.
            j0[a] = current[a] - g0[a] * pinU[a] - j0a;
        }
    }

    public double pinCurrent(int j) {
        return current[j];
    }

    public double[] pinU() {
        // Returns a copy, so callers cannot change the voltages applied to the sources.
        return pinU.clone();
    }
}
