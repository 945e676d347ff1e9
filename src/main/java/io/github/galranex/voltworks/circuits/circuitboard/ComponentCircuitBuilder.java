/*
 * Lets component code add nodes and wires to a circuit being built. It writes straight into the
 * internal node and wire collections the caller passes in, so everything it creates lands in those
 * collections. Terminal nodes come from the caller's provider and are never added to the internal
 * nodes.
 */
package io.github.galranex.voltworks.circuits.circuitboard;

import io.github.galranex.voltworks.sim.AbstractElectricWire;
import io.github.galranex.voltworks.sim.ElectricWire;
import io.github.galranex.voltworks.sim.SwitchedWire;
import io.github.galranex.voltworks.sim.node.FloatingNode;
import io.github.galranex.voltworks.sim.node.IElectricNode;
import io.github.galranex.voltworks.sim.node.INode;

import java.util.Collection;
import java.util.function.Function;

/// Builder for circuits
public class ComponentCircuitBuilder {
    /**
     * Called once for each terminalNode request, so asking for the same index twice returns
     * whatever the provider gives back.
     */
    private final Function<Integer, FloatingNode> externalNodeProvider;
    private final Collection<INode> internalNodes;
    private final Collection<AbstractElectricWire> wires;

    public ComponentCircuitBuilder(Function<Integer, FloatingNode> externalNodeProvider, Collection<INode> internalNodes, Collection<AbstractElectricWire> wires) {
        this.externalNodeProvider = externalNodeProvider;
        this.internalNodes = internalNodes;
        this.wires = wires;
    }

    /**
     * Get the {@code index} th terminal node
     */
    public FloatingNode terminalNode(int index) {
        // The result is not added to internalNodes.
        return externalNodeProvider.apply(index);
    }

    /// Create an internal node
    public FloatingNode addInternalNode() {
        // Each call gives a new node, so two calls never share a node.
        var node = new FloatingNode();
        add(node);
        return node;
    }

    /// A connection with resistance
    public ElectricWire connect(float r, IElectricNode i, IElectricNode j) {
        var wire = new ElectricWire(r, i, j);
        add(wire);
        return wire;
    }

    /// Create a controlled bidirectional switch
    public SwitchedWire connectSwitch(float r, IElectricNode i, IElectricNode j, boolean initial) {
        var wire = new SwitchedWire(r, i, j, initial);
        add(wire);
        return wire;
    }

    /// Create a controlled bidirectional switch with initial state {@code true}
    public SwitchedWire connectSwitch(float r, IElectricNode i, IElectricNode j) {
        // For example, connectSwitch(r, a, b) gives the same result as connectSwitch(r, a, b,
        // true).
        return connectSwitch(r, i, j, true);
    }

    public void add(AbstractElectricWire wire) {
        // Adds to the caller's collection directly, with no duplicate check of its own.
        wires.add(wire);
    }

    public void add(INode node) {
        internalNodes.add(node);
    }
}
