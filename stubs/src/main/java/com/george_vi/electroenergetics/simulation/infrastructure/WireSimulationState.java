// Stand-in for Electro Energetics' WireSimulationState (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.simulation.infrastructure;

import com.george_vi.electroenergetics.foundation.nodes.InWorldNodeConnection;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.SectionPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** The laid wires' shapes: points along each wire, indexed by chunk section, and the cuts made on them. */
public class WireSimulationState {
    /** Points per wire along its sagged curve. */
    private static final int SEGMENTS = 8;

    public final InfrastructureSavedData sd;
    public final Level level;
    private final Map<InWorldNodeConnection, ConnectionEntry> connections = new LinkedHashMap<>();
    private final Long2ObjectMap<Map<InWorldNodeConnection, ConnectionEntry>> connectionsBySection = new Long2ObjectOpenHashMap<>();
    private final Map<InWorldNodeConnection, List<CutWireEntry>> cutsByWire = new HashMap<>();
    private int lazyReloads;

    /** A cut made on a wire at a fraction of its length. */
    public record CutWireEntry(float point) {}

    public WireSimulationState(InfrastructureSavedData sd, Level level) {
        this.sd = sd;
        this.level = level;
    }

    /** Recounts after a change; the stand-in has nothing lazy to rebuild beyond the count. */
    public void reloadLazyConnections() {
        lazyReloads++;
    }

    public void addConnection(InWorldNodeConnection connection, WireData wireData, boolean load) {
        Vec3 pos1 = sd.getNodePositionOrCenter(connection.node1());
        Vec3 pos2 = sd.getNodePositionOrCenter(connection.node2());
        if (wireData.length == 0.0) wireData.length = pos1.distanceTo(pos2);
        List<Vec3> points = curve(pos1, pos2, wireData.getSag(pos1.distanceTo(pos2)));
        List<CutWireEntry> cuts = new ArrayList<>();
        cutsByWire.put(connection, cuts);
        AABB bounds = new AABB(pos1, pos2);
        for (Vec3 p : points) bounds = bounds.minmax(new AABB(p, p));
        ConnectionEntry entry = new ConnectionEntry(pos1, pos2, points, wireData, bounds.inflate(0.25D), cuts);
        connections.put(connection, entry);
        SectionPos prev = null;
        for (Vec3 p : points) {
            SectionPos section = SectionPos.of(p);
            if (!Objects.equals(prev, section)) {
                connectionsBySection.computeIfAbsent(section.asLong(), s -> new HashMap<>()).put(connection, entry);
                prev = section;
            }
        }
        if (load) return;
        sd.wireCrossContactModule.onWireAdded(connection, entry);
        reloadLazyConnections();
    }

    /** Re-shapes a wire whose end moved; returns whether it was known. */
    public boolean relocateConnection(InWorldNodeConnection connection, WireData wireData) {
        if (!connections.containsKey(connection)) return false;
        removeConnection(connection);
        addConnection(connection, wireData, false);
        return true;
    }

    public void removeConnection(InWorldNodeConnection connection) {
        ConnectionEntry entry = connections.remove(connection);
        cutsByWire.remove(connection);
        if (entry == null) return;
        for (Map<InWorldNodeConnection, ConnectionEntry> m : connectionsBySection.values()) m.remove(connection);
        connectionsBySection.values().removeIf(Map::isEmpty);
        sd.wireCrossContactModule.onWireRemoved(connection);
        reloadLazyConnections();
    }

    private static List<Vec3> curve(Vec3 a, Vec3 b, float sag) {
        List<Vec3> out = new ArrayList<>(SEGMENTS + 1);
        for (int i = 0; i <= SEGMENTS; i++) {
            double t = i / (double) SEGMENTS;
            out.add(a.lerp(b, t).subtract(0, 4 * sag * t * (1 - t), 0));
        }
        return out;
    }
}
