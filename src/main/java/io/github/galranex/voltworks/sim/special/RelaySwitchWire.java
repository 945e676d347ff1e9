package io.github.galranex.voltworks.sim.special;

import io.github.galranex.voltworks.sim.AbstractElectricWire;
import io.github.galranex.voltworks.sim.SwitchedWire;
import io.github.galranex.voltworks.sim.node.IElectricNode;

/**
 * One relay contact between {@code common} and {@code contact}, driven by the current of a coil wire. The relay
 * pulls in when the coil current reaches the pick-up current and drops out when it falls below the (lower) release
 * current. A normally-closed contact is closed while the relay is released; a polarized relay only pulls in on
 * current flowing the coil's forward way.
 */
public class RelaySwitchWire extends SwitchedWire {
    private final AbstractElectricWire coil;
    private final double pickUpCurrent;
    private final double releaseCurrent;
    private final boolean normallyClosed;
    private final boolean polarized;
    private boolean energized;
    private boolean switched;

    public RelaySwitchWire(double resistance, IElectricNode common, IElectricNode contact, boolean initialState,
                           AbstractElectricWire coil, float pickUpCurrent, float releaseCurrent,
                           boolean normallyClosed, boolean polarized) {
        super(resistance, common, contact, initialState);
        this.coil = coil;
        this.pickUpCurrent = pickUpCurrent;
        this.releaseCurrent = Math.min(releaseCurrent, pickUpCurrent);
        this.normallyClosed = normallyClosed;
        this.polarized = polarized;
        this.energized = normallyClosed != initialState;
    }

    @Override
    public void afterUpdate() {
        double i = polarized ? coil.current() : Math.abs(coil.current());
        boolean next = energized ? i >= releaseCurrent : i >= pickUpCurrent;
        if (next != energized) {
            energized = next;
            setState(normallyClosed != energized);
            switched = true;
        }
    }

    /** Whether the contact moved since the last call; clears the flag. */
    public boolean wasSwitched() {
        boolean was = switched;
        switched = false;
        return was;
    }
}
