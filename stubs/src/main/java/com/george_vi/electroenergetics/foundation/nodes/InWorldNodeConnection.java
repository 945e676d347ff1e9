// Stand-in for Electro Energetics' InWorldNodeConnection (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.foundation.nodes;

/**
 * A wire's node pair. The constructor puts the two nodes in a fixed order (by position, then id), so
 * a connection equals and hashes the same whichever way round it was built.
 */
public record InWorldNodeConnection(InWorldNode node1, InWorldNode node2) {

    public InWorldNodeConnection {
        if (compare(node1, node2) > 0) {
            InWorldNode t = node1;
            node1 = node2;
            node2 = t;
        }
    }

    private static int compare(InWorldNode a, InWorldNode b) {
        int c = Long.compare(a.sourcePos().asLong(), b.sourcePos().asLong());
        return c != 0 ? c : Integer.compare(a.id(), b.id());
    }
}
