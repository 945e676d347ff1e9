package io.github.galranex.voltworks.sim;

import io.github.galranex.voltworks.sim.node.IElectricNode;

/**
 * A two-ended element between nodes {@code a} and {@code b}. Its current flows from a to b; it is refreshed after
 * every solved sub-tick. A broken (burnt) wire conducts nothing.
 */
public abstract class AbstractElectricWire {
    protected final IElectricNode a;
    protected final IElectricNode b;
    protected double current;
    protected boolean broken;

    protected AbstractElectricWire(IElectricNode a, IElectricNode b) {
        this.a = a;
        this.b = b;
    }

    public IElectricNode getA() {
        return a;
    }

    public IElectricNode getB() {
        return b;
    }

    /** Current from a to b, as of the last solved sub-tick. */
    public double current() {
        return current;
    }

    /** V(a) − V(b). */
    public double potentialDifference() {
        return a.getVoltage() - b.getVoltage();
    }

    /** Power turned into heat. */
    public double power() {
        return Math.abs(current * potentialDifference());
    }

    public boolean isBroken() {
        return broken;
    }

    public void setBroken(boolean broken) {
        this.broken = broken;
    }

    /** Whether the element needs Newton iterations (its stamp depends on the node voltages). */
    public boolean isNonLinear() {
        return false;
    }

    /** Adds the element, linearised at the present node voltages. */
    public abstract void stamp(Stamp stamp);

    /** The element current at the present node voltages. */
    protected abstract double computeCurrent();

    /** After a solved sub-tick: records the current. */
    public void update() {
        current = broken ? 0 : computeCurrent();
    }

    /** After every wire was updated: switching logic that reads other wires. */
    public void afterUpdate() {
    }
}
