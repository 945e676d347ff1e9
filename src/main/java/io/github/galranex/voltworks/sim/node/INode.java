package io.github.galranex.voltworks.sim.node;

/** An unknown of the network: its row (and column) in the MNA system, assigned by the network. */
public interface INode {
    int getIndex();

    void setIndex(int index);
}
