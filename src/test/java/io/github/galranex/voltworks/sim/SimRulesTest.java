/*
 * Solves small resistor, switch and relay networks on an ElectricalNetwork and checks currents and
 * contact states. Every test gets a fresh network holding three floating nodes p, m and g, a
 * supply coupling on p and a 0 V coupling on g. Tests add wires through wire and then call solve,
 * which sets the supply, prepares the network, runs one tick and requires convergence.
 */
package io.github.galranex.voltworks.sim;

import io.github.galranex.voltworks.sim.node.FloatingNode;
import io.github.galranex.voltworks.sim.node.VoltageSourceCoupling;
import io.github.galranex.voltworks.sim.special.RelaySwitchWire;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The simulator's rules on small networks: a supply on node p, node g held at 0 V (as a board's pin 0), and wires. */
class SimRulesTest {
    /**
     * Declared before p, m and g because field initializers run in textual order and node() adds
     * to net.
     */
    private final ElectricalNetwork net = new ElectricalNetwork(true);
    private final FloatingNode p = node(), m = node(), g = node();
    /**
     * Starts at 12 V; solve overwrites it before every reading.
     */
    private final VoltageSourceCoupling supply = new VoltageSourceCoupling(p, null, 0, 12);

    SimRulesTest() {
        net.addNode(supply);
        // This coupling pins g at 0 V, the reference every current below is measured against.
        net.addNode(new VoltageSourceCoupling(g, null, 0, 0));
    }

    private FloatingNode node() {
        FloatingNode n = new FloatingNode();
        net.addNode(n);
        return n;
    }

    /**
     * Returns the wire with its own type, so tests can call its specific methods.
     */
    private <W extends AbstractElectricWire> W wire(W w) {
        net.addWire(w);
        return w;
    }

    /**
     * A new voltage only counts after prepare and singleTick; the assert requires one tick to
     * converge.
     */
    private void solve(double volts) {
        supply.setVoltage(volts);
        net.prepare(1);
        net.singleTick();
        assertTrue(net.isConverged());
    }

    @Test
    void seriesAndParallelResistors() {
        ElectricWire r1 = wire(new ElectricWire(100, p, m)), r2 = wire(new ElectricWire(200, m, g));
        ElectricWire r3 = wire(new ElectricWire(300, p, g));
        solve(12);
        assertEquals(0.04, r1.current(), 1e-9);   // 12 V over 100 + 200 Ω
        assertEquals(0.04, r2.current(), 1e-9);
        // 0.04 A through 200 Ω drops 8 V.
        assertEquals(8, r2.potentialDifference(), 1e-6);
        assertEquals(0.04, r3.current(), 1e-9);   // the parallel branch on its own
        assertEquals(-0.08, supply.getCurrent(), 1e-9); // both branches, drawn from the source
    }

    @Test
    void switchOpenAndClosed() {
        // A 0.1 Ω switch, open at first, in series with a 10 Ω load.
        SwitchedWire sw = wire(new SwitchedWire(0.1, p, m, false));
        ElectricWire load = wire(new ElectricWire(10, m, g));
        solve(12);
        assertEquals(0, load.current(), 1e-9);
        assertEquals(0, sw.current(), 1e-9);
        sw.setState(true);
        solve(12);
        // Closed, the loop is 10.1 Ω, so 12 / 10.1 is about 1.188 A.
        assertEquals(12 / 10.1, load.current(), 1e-6);
        sw.setState(false);
        solve(12);
        assertEquals(0, load.current(), 1e-9);
    }

    @Test
    void relayPicksUpAndReleasesWithHysteresis() {
        // The coil runs from p to g, so its current is volts / 100: 8 V gives 0.08 A, 12 V 0.12 A,
        // 6 V 0.06 A, 4 V 0.04 A.
        ElectricWire coil = wire(new ElectricWire(100, p, g));
        // pick-up 0.1 A, release 0.05 A; a normally-open and a normally-closed contact
        RelaySwitchWire no = wire(new RelaySwitchWire(0.05, p, m, false, coil, 0.1f, 0.05f, false, false));
        RelaySwitchWire nc = wire(new RelaySwitchWire(0.05, p, m, true, coil, 0.1f, 0.05f, true, false));
        // Traced: 0.08 stays off, 0.12 pulls in, 0.08 and 0.06 hold above release, 0.04 drops out,
        // 0.08 stays off, 0.12 pulls in again.
        double[] volts = {8, 12, 8, 6, 4, 8, 12};
        boolean[] pulled = {false, true, true, true, false, false, true};
        for (int i = 0; i < volts.length; i++) {
            boolean was = no.getState();
            solve(volts[i]);
            assertEquals(pulled[i], no.getState(), "step " + i);
            assertEquals(!pulled[i], nc.getState(), "step " + i);
            // wasSwitched is true only on a step that changed the state, and a second read is
            // false, so reading it clears it.
            assertEquals(was != pulled[i], no.wasSwitched(), "step " + i);
            assertFalse(no.wasSwitched());
        }
        // a polarized relay ignores coil current the wrong way
        RelaySwitchWire pol = wire(new RelaySwitchWire(0.05, p, m, false, coil, 0.1f, 0.05f, false, true));
        // At -12 V the coil carries -0.12 A: the plain contact, pulled in at the last step, stays
        // closed, while the polarized one stays open.
        solve(-12);
        assertFalse(pol.getState());
        assertTrue(no.getState());
    }
}
