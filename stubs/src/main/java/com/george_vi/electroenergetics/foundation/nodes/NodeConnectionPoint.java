// Stand-in for Electro Energetics' NodeConnectionPoint (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.foundation.nodes;

/** A point on a wire: its two nodes and the fraction (0..1) along it from node1 to node2. */
public record NodeConnectionPoint(InWorldNode node1, InWorldNode node2, float point) {

    public InWorldNodeConnection connection() {
        return new InWorldNodeConnection(node1, node2);
    }
}
