/*
 * Checks the pure rules of `CordReach` and `StripGeometry` with fixed numbers and no world. It
 * covers reach limits, laid and cord lengths, outlet hit zones, node ids and positions, rotation
 * round trips, and cord clamping and slipping.
 */
package io.github.galranex.voltworks.cord;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

/** The rules the cord and strip jobs rest on: {@link CordReach} and {@link StripGeometry}. */
class CordRulesTest {

    /**
     * `fits` allows equality (4.0 in 4.0) but not 4.01. `laidLength` gives 4.2 for (4, 10), is
     * capped to 8 for (10, 8), and gives 0.05 for (0, 0.01). `reachOf` falls back to 3 for null
     * and never goes below 3. `snaps` is false at 16.0 and true at 16.1 for 10 with `true`; with
     * `false` it is false even at 100.
     */
    @Test
    void cordReachFitsLaysRemembersAndSnaps() {
        assertTrue(CordReach.fits(4.0, 4.0));
        assertFalse(CordReach.fits(4.01, 4.0));
        assertEquals(4.2, CordReach.laidLength(4, 10), 1e-9);
        assertEquals(8.0, CordReach.laidLength(10, 8), 1e-9);
        assertEquals(0.05, CordReach.laidLength(0, 0.01), 1e-9);
        assertEquals(3.0, CordReach.reachOf(null, 3), 1e-9);
        assertEquals(5.0, CordReach.reachOf(5.0, 3), 1e-9);
        assertEquals(3.0, CordReach.reachOf(2.0, 3), 1e-9);
        assertTrue(CordReach.snaps(16.1, 10, true));
        assertFalse(CordReach.snaps(16.0, 10, true));
        assertFalse(CordReach.snaps(100, 10, false));
    }

    /**
     * `outletAt` returns -1 outside the hit zones: x 17 and z 1.9 miss, while x -1, 8 and 16.9 hit
     * outlets 6, 8 and 10.
     */
    @Test
    void stripOutletsNodesAndLengths() {
        assertEquals(6, StripGeometry.outletAt(new Vector3d(-1, 0, 8)));
        assertEquals(8, StripGeometry.outletAt(new Vector3d(8, 0, 14)));
        assertEquals(10, StripGeometry.outletAt(new Vector3d(16.9, 0, 8)));
        assertEquals(-1, StripGeometry.outletAt(new Vector3d(17, 0, 8)));
        assertEquals(-1, StripGeometry.outletAt(new Vector3d(8, 0, 1.9)));
        // Outlet node 9 is index 1 among the outlets, node 5 is the input and not an outlet, and
        // 11 is a strip node while 12 is not.
        assertEquals(1, StripGeometry.index(9));
        assertTrue(StripGeometry.isInput(5) && !StripGeometry.isOutlet(5));
        assertTrue(StripGeometry.isStripNode(11) && !StripGeometry.isStripNode(12));
        assertEquals(new Vector3d(14, 4, 12), StripGeometry.node(10));
        assertEquals(new Vector3d(StripGeometry.INPUT_NODE), StripGeometry.node(5));

        // world and unturn are inverse; yawToward turns the input direction along (dx, dz).
        Vector3d at = new Vector3d(10, 64, -3), px = new Vector3d(2, 4, 12);
        // `world` followed by `unturn` at the same yaw 0.7 must give back the local point within
        // 1e-9.
        Vector3d back = StripGeometry.unturn(0.7, StripGeometry.world(at, 0.7, px).sub(at));
        assertTrue(back.distance(px) < 1e-9, back.toString());
        // (3, -4) has length 5, so turning the input direction toward it gives (0.6, 0, -0.8).
        Vector3d dir = StripGeometry.turn(StripGeometry.yawToward(3, -4, 0), StripGeometry.INPUT_DIR);
        assertTrue(dir.distance(new Vector3d(0.6, 0, -0.8)) < 1e-9, dir.toString());
        // For an offset as small as (0.01, 0.02), `yawToward` returns the given fallback yaw 1.5.
        assertEquals(1.5, StripGeometry.yawToward(0.01, 0.02, 1.5));

        Vector3d anchor = new Vector3d(0, 64, 0);
        // A point 20 blocks from the anchor is pulled in to exactly `CENTER_REACH`, while a point
        // 3 away is left as is.
        assertEquals(StripGeometry.CENTER_REACH, StripGeometry.clampToCord(new Vector3d(20, 64, 0), anchor).distance(anchor), 1e-9);
        assertEquals(new Vector3d(3, 64, 0), StripGeometry.clampToCord(new Vector3d(3, 64, 0), anchor));
        // Slipping starts beyond 7.5 blocks from the anchor.
        assertFalse(StripGeometry.slips(anchor, new Vector3d(7.5, 64, 0)));
        assertTrue(StripGeometry.slips(anchor, new Vector3d(7.51, 64, 0)));
        // `cordLength` raises 7.8 to 8 and keeps 10 for (10, 8), unlike `laidLength`, which caps
        // at 8.
        assertEquals(8.0, StripGeometry.cordLength(7.8, 8), 1e-9);
        assertEquals(10.0, StripGeometry.cordLength(10, 8), 1e-9);
        assertEquals(4.2, StripGeometry.cordLength(4, 8), 1e-9);
    }
}
