// Stand-in for Electro Energetics' ConnectionEntry (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.simulation.infrastructure;

import java.util.List;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** A wire as the wire state keeps it: end positions, the points along it, its data, bounds and cuts. */
public record ConnectionEntry(Vec3 pos1, Vec3 pos2, List<Vec3> points, WireData wireData, AABB bounds,
        List<WireSimulationState.CutWireEntry> cuts) {
}
