/*
 * Holds, on the client, one entry per wall-wire connection in a static map that server route
 * payloads keep updated through apply. Each entry stores the route, its surface segments and a box
 * around its cells. apply handles a payload's reset first, then its removals, then its additions,
 * so a connection both removed and added in one payload ends up present. Other code reads the map
 * or filters connection lists against it.
 */
package io.github.galranex.voltworks.wallwire.client;

import com.george_vi.electroenergetics.foundation.nodes.InWorldNodeConnection;
import com.george_vi.electroenergetics.simulation.infrastructure.WireData;

import io.github.galranex.voltworks.wallwire.WallCell;
import io.github.galranex.voltworks.wallwire.WallRoute;
import io.github.galranex.voltworks.wallwire.WallRoutesPayload;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.createmod.catnip.data.Pair;
import net.minecraft.world.phys.AABB;

/**
 * The wall wires as the client knows them, kept in step by the server's route payloads.
 */
public final class ClientWallRoutes {
    /**
     * @param route    the route as received
     * @param segments the route's surface segments
     * @param bounds   bounds of every cell, inflated by half a block
     */
    public record Entry(WallRoute route, List<WallRoute.Segment> segments, AABB bounds) {}

    private static final Map<InWorldNodeConnection, Entry> ROUTES = new HashMap<>();

    private ClientWallRoutes() {}

    public static void apply(WallRoutesPayload payload) {
        if (payload.reset()) {
            ROUTES.clear();
        }
        // Removals run before additions, so an added route replaces any earlier entry for the same
        // connection.
        for (InWorldNodeConnection connection : payload.removed()) {
            ROUTES.remove(connection);
        }
        for (WallRoute route : payload.added()) {
            // A route with no cells gets no new entry, which also keeps bounds non-null below.
            if (route.cells.isEmpty()) {
                continue;
            }
            AABB bounds = null;
            for (WallCell cell : route.cells) {
                // Each cell starts as a zero-size box and minmax grows the total; cells at (0,0,0)
                // and (2,1,0) give 0..2 by 0..1 by 0..0, then -0.5..2.5 by -0.5..1.5 by -0.5..0.5
                // after inflating.
                AABB cellBounds = new AABB(cell.point(), cell.point());
                bounds = bounds == null ? cellBounds : bounds.minmax(cellBounds);
            }
            ROUTES.put(route.connection, new Entry(route, route.surfaceSegments(), bounds.inflate(0.5)));
        }
    }

    public static void clear() {
        ROUTES.clear();
    }

    public static boolean isWall(InWorldNodeConnection connection) {
        return ROUTES.containsKey(connection);
    }

    public static Entry get(InWorldNodeConnection connection) {
        return ROUTES.get(connection);
    }

    public static Collection<Entry> all() {
        // values() is a live view of the map, so later payloads change what callers see.
        return ROUTES.values();
    }

    /**
     * Returns the given connections without those that are known wall wires.
     */
    public static List<Pair<InWorldNodeConnection, WireData>> withoutWallWires(List<Pair<InWorldNodeConnection, WireData>> connections) {
        if (ROUTES.isEmpty()) {
            // With no routes the caller's own list comes back; otherwise a new list is built.
            return connections;
        }
        List<Pair<InWorldNodeConnection, WireData>> result = new ArrayList<>(connections.size());
        for (Pair<InWorldNodeConnection, WireData> pair : connections) {
            if (!ROUTES.containsKey(pair.getFirst())) {
                result.add(pair);
            }
        }
        return result;
    }
}
