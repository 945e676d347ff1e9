/*
 * A two-state wire: closed, it reports its parent wire's conductance, open, zero; setState (called
 * by RelaySwitchWire from afterUpdate) only changes what later conductance() calls return.
 */
package io.github.galranex.voltworks.sim;

import io.github.galranex.voltworks.sim.node.IElectricNode;

/** A switch: its resistance while closed, no conduction while open. */
public class SwitchedWire extends ElectricWire {
    private boolean closed;

    public SwitchedWire(double resistance, IElectricNode a, IElectricNode b, boolean closed) {
        super(resistance, a, b);
        this.closed = closed;
    }

    public boolean getState() {
        return closed;
    }

    public void setState(boolean closed) {
        this.closed = closed;
    }

    @Override
    public double conductance() {
        return closed ? super.conductance() : 0;
    }
}
