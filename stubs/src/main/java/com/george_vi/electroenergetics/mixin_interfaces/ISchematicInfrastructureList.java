// Stand-in for Electro Energetics' ISchematicInfrastructureList (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.mixin_interfaces;

import com.george_vi.electroenergetics.foundation.nodes.InWorldNodeConnection;
import com.george_vi.electroenergetics.simulation.infrastructure.WireData;

import java.util.Map;

/** A schematic level that carries wires. */
public interface ISchematicInfrastructureList {
    Map<InWorldNodeConnection, WireData> getWireConnections();
}
