/*
 * Lets a schematic preview swap plain wire strokes for routed wall wires. Both paths start from
 * the preview routes that still have a wire connection in the schematic level. begin stores the
 * node positions of those routes in per-thread state, hidden tests each stroke against them, and
 * end clears that state, so begin must come before hidden and end after rendering. draw renders
 * the same routes through WallWireRenderer.
 */
package io.github.galranex.voltworks.wallwire.client;

import com.george_vi.electroenergetics.foundation.nodes.InWorldNodeConnection;
import com.george_vi.electroenergetics.mixin_interfaces.ISchematicInfrastructureList;
import com.george_vi.electroenergetics.simulation.infrastructure.WireData;
import com.mojang.blaze3d.vertex.PoseStack;

import io.github.galranex.voltworks.cord.CordPair;
import io.github.galranex.voltworks.wallwire.SchematicWires;
import io.github.galranex.voltworks.wallwire.WallRoute;
import io.github.galranex.voltworks.wallwire.WallSpace;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.createmod.catnip.levelWrappers.SchematicLevel;
import net.createmod.catnip.render.SuperRenderTypeBuffer;
import net.minecraft.world.phys.Vec3;

/**
 * Schematic preview support for wall wires: hides the plain strokes of connections that have
 * a wall route and draws the routed wire instead.
 */
public final class SchematicWallRender {
    /**
     * Each endpoint of a stroke must lie strictly closer than this distance to its matching stored
     * node.
     */
    private static final double TOLERANCE = 0.75;
    /**
     * Holds the per-thread node pairs from begin; no value means nothing is hidden.
     */
    private static final ThreadLocal<List<Vec3[]>> HIDDEN = new ThreadLocal<>();

    private SchematicWallRender() {}

    private static List<WallRoute> routes(SchematicLevel level) {
        List<WallRoute> all = SchematicWires.preview(level);
        // Levels without the infrastructure list have no wire map, so no route is kept.
        if (all.isEmpty() || !(level instanceof ISchematicInfrastructureList list)) {
            return List.of();
        }
        Map<InWorldNodeConnection, WireData> wires = list.getWireConnections();
        List<WallRoute> out = new ArrayList<>();
        for (WallRoute route : all) {
            if (wires.containsKey(route.connection)) {
                out.add(route);
            }
        }
        return out;
    }

    /** Collects the node pairs of routed connections whose plain strokes {@link #hidden} reports. */
    public static void begin(SchematicLevel level) {
        List<Vec3[]> hidden = new ArrayList<>();
        for (WallRoute route : routes(level)) {
            hidden.add(new Vec3[] {
                    WallSpace.nodePos(level, route.connection.node1()),
                    WallSpace.nodePos(level, route.connection.node2())});
        }
        // An empty result clears the slot instead of storing an empty list, so hidden returns
        // false at once.
        if (hidden.isEmpty()) {
            HIDDEN.remove();
        } else {
            HIDDEN.set(hidden);
        }
    }

    public static void end() {
        HIDDEN.remove();
    }

    public static boolean hidden(Vec3 from, Vec3 to) {
        List<Vec3[]> hidden = HIDDEN.get();
        if (hidden == null) {
            return false;
        }
        for (Vec3[] pair : hidden) {
            // Direction does not matter: a stroke running from node2 to node1 of a pair matches
            // through the second clause.
            if ((from.distanceTo(pair[0]) < TOLERANCE && to.distanceTo(pair[1]) < TOLERANCE)
                    || (from.distanceTo(pair[1]) < TOLERANCE && to.distanceTo(pair[0]) < TOLERANCE)) {
                return true;
            }
        }
        return false;
    }

    /** Draws the schematic's routed wall wires under the given pose. */
    public static void draw(SchematicLevel level, PoseStack ms, SuperRenderTypeBuffer buffer) {
        List<WallRoute> routes = routes(level);
        if (routes.isEmpty()) {
            return;
        }
        // The cast holds because routes returns an empty list for levels that are not an
        // infrastructure list.
        Map<InWorldNodeConnection, WireData> wires = ((ISchematicInfrastructureList) level).getWireConnections();
        for (WallRoute route : routes) {
            WireData data = wires.get(route.connection);
            // A cord's return run is skipped; only its primary run is drawn.
            if (data != null && (!CordPair.isCord(data.wireType()) || !CordPair.isReturn(route.connection))) {
                WallWireRenderer.drawSchematic(level, ms.last(), buffer, data.wireType(), route.color, route);
            }
        }
    }
}
