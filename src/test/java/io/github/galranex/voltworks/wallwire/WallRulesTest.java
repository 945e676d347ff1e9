/*
 * Checks the geometry rules behind wall wires against a live server level: WallRouter's grip test,
 * its pixel-budgeted path search, span detection and clearance, and the stitching of several legs
 * into one route; WallRoute's orientation, length, segment merging and round trips through NBT and
 * the network buffer; and WallShapes' pixel-level solidity read from block outlines. The tests
 * place and clear blocks around the fixed anchor A, so the level is state they share and change as
 * they go.
 */
package io.github.galranex.voltworks.wallwire;

import static org.junit.jupiter.api.Assertions.*;

import com.george_vi.electroenergetics.foundation.nodes.InWorldNode;

import io.github.galranex.voltworks.Play;
import io.github.galranex.voltworks.registry.VoltworksBlocks;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** The routing, route and shape rules the wall-wire jobs rest on. */
class WallRulesTest {
    /**
     * Anchor for these tests, far along x from the x 9000 rows WallWireJobsTest builds on, so the
     * stone placed here stays apart from those routes.
     */
    static final BlockPos A = new BlockPos(9100, 64, 190);

    @Test
    void routerFollowsSurfacesSpansGapsAndKeepsItsBudget() {
        Play.player(A.offset(0, 0, -3));
        ServerLevel level = Play.level();
        BlockPos b = A.offset(3, 0, 0);
        level.setBlockAndUpdate(A, Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(b, Blocks.STONE.defaultBlockState());
        // Clearing this block keeps the air above the gap between A and b open, so the router can
        // cross the gap with a span.
        level.setBlockAndUpdate(A.offset(1, 1, 0), Blocks.AIR.defaultBlockState());
        // A cell is a pixel position (0..15 per axis) inside a block plus the face it lies on;
        // 8,15,8 on UP is the middle of a full block's top surface.
        WallCell from = new WallCell(A, Direction.UP, 8, 15, 8), to = new WallCell(b, Direction.UP, 8, 15, 8);
        assertTrue(WallRouter.supports(level, from));
        assertFalse(WallRouter.supports(level, new WallCell(A.above(), Direction.UP, 8, 15, 8)), "nothing to grip");

        List<WallCell> path = WallRouter.findPath(level, from, to, 512);
        assertEquals(from, path.getFirst());
        assertEquals(to, path.getLast());
        // The two top centres are 3 blocks apart, so the shortest route costs 3 × 16 = 48 pixels.
        assertEquals(48, WallRouter.pixels(path));
        int span = 0;
        // Keeps the index of the last step that is a span; 0 means no step was a span.
        for (int i = 1; i < path.size(); i++) if (WallRouter.isSpan(path.get(i - 1), path.get(i))) span = i;
        assertTrue(span > 0, "the gap is crossed by a span");
        assertTrue(WallRouter.spanClear(level, path.get(span - 1), path.get(span)));
        // A budget of 47 is one pixel short of the 48-pixel route, so no path is found.
        assertNull(WallRouter.findPath(level, from, to, 47), "over budget");

        level.setBlockAndUpdate(A.offset(1, 1, 0), Blocks.STONE.defaultBlockState());
        // The same two cells that were clear before now report blocked, because spanClear reads
        // the level again on each call.
        assertFalse(WallRouter.spanClear(level, path.get(span - 1), path.get(span)), "a block now sits in the span");

        // around the outer corner onto the north face, in unit steps
        WallCell north = new WallCell(A, Direction.NORTH, 8, 8, 0);
        // (8,8,0) is the middle of A's north face; the wire has to bend over the top edge to reach
        // it.
        List<WallCell> corner = WallRouter.findPath(level, from, north, 64);
        assertEquals(north, corner.getLast());
        for (int i = 1; i < corner.size(); i++) assertFalse(WallRouter.isSpan(corner.get(i - 1), corner.get(i)));

        // An empty list of waypoints gives null rather than an empty route.
        assertNull(WallRouter.route(level, List.of(), 100));
        List<WallCell> there = WallRouter.route(level, List.of(from, north, from), 128);
        assertEquals(from, there.getLast());
        assertTrue(there.contains(north));
        // from → north → from is two legs of the same corner path, so the stitched route costs
        // twice its pixels.
        assertEquals(2 * WallRouter.pixels(corner), WallRouter.pixels(there), "legs are stitched end to end");
        // Each leg alone might fit in 20, but the budget covers the sum of all legs.
        assertNull(WallRouter.route(level, List.of(from, north, to), 20), "the stitched legs share one budget");
    }

    @Test
    void routeKeepsNodeOrderAndSurvivesSaveAndSync() {
        // InWorldNode takes a node index and the block it belongs to.
        InWorldNode n1 = new InWorldNode(0, A), n2 = new InWorldNode(1, A.east());
        List<WallCell> cells = List.of(new WallCell(A, Direction.UP, 2, 15, 8), new WallCell(A, Direction.UP, 3, 15, 8),
                new WallCell(A, Direction.UP, 4, 15, 8), new WallCell(A, Direction.UP, 4, 15, 9));
        // fwd and back are built from opposite ends with the cell list reversed; oriented must
        // sort both into the same node order.
        WallRoute fwd = WallRoute.oriented(n1, n2, cells, 1.5), back = WallRoute.oriented(n2, n1, cells.reversed(), 1.5);
        assertEquals(fwd.connection, back.connection);
        assertEquals(fwd.cells, back.cells, "cells always run from node1 to node2");
        // The cells step 2→3→4 along x and then 8→9 along z: three one-pixel steps, so 3/16 of a
        // block.
        assertEquals(3 / 16.0, fwd.surfaceLength(), 1e-9);
        // The two x steps merge into one 2-pixel piece, and the z step starts a second.
        assertEquals(2, fwd.surfaceSegments().size(), "the straight run merges, the turn starts a new piece");
        assertEquals(2 / 16.0, fwd.surfaceSegments().getFirst().length(), 1e-9);

        WallRoute red = fwd.withColor(DyeColor.RED);
        WallRoute loaded = WallRoute.load(red.save());
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        red.write(buf);
        for (WallRoute r : List.of(loaded, WallRoute.read(buf))) {
            assertEquals(red.connection, r.connection);
            assertEquals(red.cells, r.cells);
            assertEquals(DyeColor.RED, r.color);
            // The stored length (1.5) is kept as given and is separate from the surface length of
            // 3/16.
            assertEquals(1.5, r.length);
        }
        // A route that was never dyed loads back with a null colour.
        assertNull(WallRoute.load(fwd.save()).color);
    }

    @Test
    void shapesFollowTheBlockOutline() {
        Play.player(A.offset(0, 0, -3));
        ServerLevel level = Play.level();
        BlockPos slab = A.offset(0, 0, 5);
        level.setBlockAndUpdate(slab, VoltworksBlocks.SOLAR_PANEL.get().defaultBlockState());   // facing down: y 6..10
        WallShapes shapes = new WallShapes(level);
        // World pixel coordinates: block coordinates × 16, with x and z on the middle pixel 8 and
        // y at the block's bottom pixel 0.
        int x = slab.getX() * 16 + 8, y = slab.getY() * 16, z = slab.getZ() * 16 + 8;
        assertFalse(shapes.solid(x, y + 5, z));
        // Pixel rows 6 through 9 are solid and rows 5 and 10 are not, so the outline's top solid
        // row is 9.
        assertTrue(shapes.solid(x, y + 6, z));
        assertTrue(shapes.solid(x, y + 9, z));
        assertFalse(shapes.solid(x, y + 10, z));
        // Pixel 12 lies in the panel's block but outside its outline; emptyRun still returns 0
        // because that block has a shape.
        assertEquals(0, shapes.emptyRun(x, y + 12, z, Direction.UP), "a block with a shape is never skipped");
        // Starting at pixel 5 of the empty block above, the upward run covers pixels 5..15, which
        // is 11 pixels.
        assertEquals(11, shapes.emptyRun(x, y + 16 + 5, z, Direction.UP), "pixels 5..15 of the empty block above");
        // Downward from the same start it counts pixels 5..0 (6 pixels) and stops at the panel's
        // block.
        assertEquals(6, shapes.emptyRun(x, y + 16 + 5, z, Direction.DOWN));
        // Pixel row 9 is the panel's top solid row, so a wire can rest there, while pixel 15 of
        // the same block is empty air.
        assertTrue(WallRouter.supports(level, new WallCell(slab, Direction.UP, 8, 9, 8)), "the slab's top holds a wire");
        assertFalse(WallRouter.supports(level, new WallCell(slab, Direction.UP, 8, 15, 8)));
    }
}
