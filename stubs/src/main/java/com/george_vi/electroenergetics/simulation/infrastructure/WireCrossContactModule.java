// Stand-in for Electro Energetics' wire contact module (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.simulation.infrastructure;

import com.george_vi.electroenergetics.foundation.nodes.InWorldNodeConnection;

import java.util.LinkedHashMap;
import java.util.Map;

/** Keeps the wires that may touch each other; the stand-in only records them (no cross contacts are simulated). */
public class WireCrossContactModule {
    private final Map<InWorldNodeConnection, ConnectionEntry> wires = new LinkedHashMap<>();

    public void onWireAdded(InWorldNodeConnection connection, ConnectionEntry entry) {
        wires.put(connection, entry);
    }

    public void onWireRemoved(InWorldNodeConnection connection) {
        wires.remove(connection);
    }
}
