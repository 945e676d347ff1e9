/*
 * A resistor whose resistance is kept finite and positive and is stamped as a conductance; a
 * broken wire stamps nothing and carries no current.
 */
package io.github.galranex.voltworks.sim;

import io.github.galranex.voltworks.sim.node.IElectricNode;

/** A resistor. */
public class ElectricWire extends AbstractElectricWire {
    /** Lowest resistance accepted, to keep the matrix finite. */
    public static final double MIN_RESISTANCE = 1e-6;
    private double resistance;

    public ElectricWire(double resistance, IElectricNode a, IElectricNode b) {
        super(a, b);
        setResistance(resistance);
    }

    public double getResistance() {
        return resistance;
    }

    public void setResistance(double resistance) {
        // Values that are not finite become 1e12, and anything below MIN_RESISTANCE is raised to
        // it; for example, 0 becomes 1e-6, which is a conductance of 1e6.
        this.resistance = Double.isFinite(resistance) ? Math.max(MIN_RESISTANCE, resistance) : 1e12;
    }

    /** The conductance now in effect. */
    public double conductance() {
        return broken ? 0 : 1 / resistance;
    }

    @Override
    public void stamp(Stamp stamp) {
        double g = conductance();
        // The conductance is zero only when the wire is broken, and in that case nothing is
        // stamped between the nodes.
        if (g != 0) stamp.conductance(a, b, g);
    }

    @Override
    protected double computeCurrent() {
        // By Ohm's law the current is positive when V(a) is greater than V(b).
        return conductance() * potentialDifference();
    }
}
