package io.github.galranex.voltworks.sim;

import io.github.galranex.voltworks.sim.node.IElectricNode;
import io.github.galranex.voltworks.sim.node.INode;
import io.github.galranex.voltworks.sim.node.VoltageSourceCoupling;
import io.github.galranex.voltworks.sim.solver.IMNA;
import io.github.galranex.voltworks.sim.solver.JavaMNA;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.IntUnaryOperator;

import org.ejml.data.DMatrixRMaj;

/**
 * A circuit of nodes, voltage sources and wires, solved by modified nodal analysis. Every node (electric node or
 * source current) owns one row, in the order added. {@link #singleTick} solves one sub-tick with Newton's method
 * (one solve when every wire is linear), stores the node voltages and source currents, refreshes the wire currents
 * and then lets switches and relays react.
 */
public class ElectricalNetwork {
    /** Newton iteration limit, given the number of non-linear wires. */
    public IntUnaryOperator maxIterations = nonLinear -> 50;
    /**
     * Step fractions for devices with exponential junctions (bipolar transistors, diodes); kept as settings for such
     * devices, the present parts (tubes, FETs, switches) converge with full steps.
     */
    public double bjtSmoothAlpha = 1;
    public double diodeSmoothAlpha = 1;
    /** Largest voltage change of one Newton step. */
    public double maxVoltageStep = 50;

    private final boolean keepLinearization;
    private final List<INode> nodes = new ArrayList<>();
    private final List<AbstractElectricWire> wires = new ArrayList<>();
    private final IMNA mna = new JavaMNA();
    private double relativeTolerance = 1e-6;
    private double minConductance = 1e-12;
    private double absoluteTolerance = 1e-9;
    private double damping = 1;
    private DMatrixRMaj a, b, x;
    private boolean converged = true;
    private int iterations;
    private boolean indexed;

    /**
     * @param keepLinearization whether the converged Jacobian is kept for {@link JavaMNA#solveLinearized}
     */
    public ElectricalNetwork(boolean keepLinearization) {
        this.keepLinearization = keepLinearization;
    }

    /**
     * @param relativeTolerance Newton stops when every unknown moved less than this fraction of its value...
     * @param minConductance    ...plus {@code absoluteTolerance}; each electric node also leaks this to ground
     * @param absoluteTolerance absolute part of the stop test
     * @param damping           fraction of each Newton step taken (non-linear circuits only)
     */
    public void setPrecision(double relativeTolerance, double minConductance, double absoluteTolerance, double damping) {
        this.relativeTolerance = relativeTolerance;
        this.minConductance = minConductance;
        this.absoluteTolerance = absoluteTolerance;
        this.damping = Math.max(0.05, Math.min(1, damping));
    }

    public void addNode(INode node) {
        nodes.add(node);
        indexed = false;
    }

    public void addWire(AbstractElectricWire wire) {
        wires.add(wire);
    }

    public List<INode> getNodes() {
        return Collections.unmodifiableList(nodes);
    }

    public IMNA getMna() {
        return mna;
    }

    public boolean isConverged() {
        return converged;
    }

    public int getIterations() {
        return iterations;
    }

    /** Starts a game tick of {@code microTicks} sub-ticks (the solve is time-free): numbers the rows, sizes the system. */
    public void prepare(int microTicks) {
        if (!indexed) {
            for (int i = 0; i < nodes.size(); i++) nodes.get(i).setIndex(i);
            indexed = true;
        }
        int n = nodes.size();
        if (a == null || a.getNumRows() != n) {
            a = new DMatrixRMaj(n, n);
            b = new DMatrixRMaj(n, 1);
            x = new DMatrixRMaj(n, 1);
        }
    }

    /** Solves one sub-tick, then updates wires, switches and relays. */
    public void singleTick() {
        if (!indexed || a == null) prepare(1);
        int n = nodes.size();
        if (n == 0) {
            converged = true;
            return;
        }
        int nonLinear = 0;
        for (var wire : wires) if (wire.isNonLinear() && !wire.isBroken()) nonLinear++;
        int limit = nonLinear == 0 ? 1 : Math.max(1, maxIterations.applyAsInt(nonLinear));
        Stamp stamp = new Stamp(a, b);
        converged = false;
        iterations = 0;
        while (iterations < limit) {
            iterations++;
            a.zero();
            b.zero();
            for (var node : nodes) {
                if (node instanceof IElectricNode) stamp.add(node.getIndex(), node.getIndex(), minConductance);
                else if (node instanceof VoltageSourceCoupling source) stampSource(stamp, source);
            }
            for (var wire : wires) wire.stamp(stamp);
            if (!mna.solve(a, b, x)) break;
            if (nonLinear == 0) {
                store(1);
                converged = true;
                break;
            }
            if (store(damping)) {
                converged = true;
                break;
            }
        }
        if (converged && keepLinearization) mna.markConverged();
        for (var wire : wires) wire.update();
        for (var wire : wires) wire.afterUpdate();
    }

    private static void stampSource(Stamp stamp, VoltageSourceCoupling source) {
        int s = source.getIndex();
        int p = source.plus.getIndex();
        int m = source.minus == null ? -1 : source.minus.getIndex();
        stamp.add(p, s, 1);
        stamp.add(m, s, -1);
        stamp.add(s, p, 1);
        stamp.add(s, m, -1);
        stamp.add(s, s, -source.getSeriesResistance());
        stamp.rhs(s, source.getVoltage());
    }

    /** Moves the unknowns toward the solution; returns whether the step was within tolerance. */
    private boolean store(double fraction) {
        double scale = fraction;
        double largest = 0;
        for (var node : nodes) {
            if (node instanceof IElectricNode e)
                largest = Math.max(largest, Math.abs(x.get(node.getIndex()) - e.getVoltage()));
        }
        if (fraction < 1 && largest * scale > maxVoltageStep) scale = maxVoltageStep / largest;
        boolean small = true;
        for (var node : nodes) {
            int i = node.getIndex();
            double target = x.get(i);
            double old = node instanceof IElectricNode e ? e.getVoltage() : ((VoltageSourceCoupling) node).getCurrent();
            double next = old + (target - old) * scale;
            if (Math.abs(target - old) > relativeTolerance * Math.abs(target) + absoluteTolerance) small = false;
            if (node instanceof IElectricNode e) e.setVoltage(next);
            else ((VoltageSourceCoupling) node).setCurrent(next);
        }
        return small;
    }
}
