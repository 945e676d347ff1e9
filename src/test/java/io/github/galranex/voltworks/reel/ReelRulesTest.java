/*
 * Pins boundary cases of the static helpers ReelMath and CablePath with no world. The ReelMath
 * cases cover fill levels 0 to 4, load limits, the pull window where -1 means refused, follow and
 * overstretch limits, item counts for dropped wire and reach scaling. The CablePath case builds a
 * six-block span and checks its endpoints, sag, the floor clamp and inputs too short or with no
 * direction.
 */
package io.github.galranex.voltworks.reel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

/** The rules the reel and cord jobs rest on: {@link ReelMath} and {@link CablePath}. */
class ReelRulesTest {

    @Test
    void reelMathFillLoadPullFollowAndDrops() {
        // For capacity 64 the levels step every 16 blocks: 0.05 reads 0, 0.1 through 16 read 1,
        // 16.1 reads 2; capacity 0 reads full (4).
        assertEquals(0, ReelMath.fillLevel(0.05, 64));
        assertEquals(1, ReelMath.fillLevel(0.1, 64));
        assertEquals(1, ReelMath.fillLevel(16, 64));
        assertEquals(2, ReelMath.fillLevel(16.1, 64));
        assertEquals(4, ReelMath.fillLevel(64, 64));
        assertEquals(4, ReelMath.fillLevel(1, 0));
        // 48, 0 and 16 sum to exactly 64 and fit; 40, 8.1 and 16 sum to 64.1 and do not.
        assertTrue(ReelMath.canLoad(48, 0, 16, 64));
        assertFalse(ReelMath.canLoad(40, 8.1, 16, 64));
        // Zero and anything past the 10 limit give -1; 4 becomes 4.2, and 9.8 is capped at 10.
        assertEquals(-1.0, ReelMath.pullLength(0, 10));
        assertEquals(-1.0, ReelMath.pullLength(10.1, 10));
        assertEquals(4.2, ReelMath.pullLength(4, 10), 1e-9);
        assertEquals(10.0, ReelMath.pullLength(9.8, 10), 1e-9);
        // Negative input follows 0; 4 is capped at 3.
        assertEquals(0.0, ReelMath.followLength(-1, 5));
        assertEquals(3.0, ReelMath.followLength(4, 3), 1e-9);
        // For a limit of 10, 11 still passes and 11.1 is overstretched.
        assertTrue(ReelMath.overstretched(11.1, 10));
        assertFalse(ReelMath.overstretched(11, 10));
        assertEquals(16.0, ReelMath.blocksPerItem(16, 0));
        // 11.9999999 blocks at 4 items per 16 is 2.99999997, counted as 3 rather than cut to 2.
        assertEquals(16, ReelMath.itemsFor(64, 16, 4));
        assertEquals(3, ReelMath.itemsFor(11.9999999, 16, 4));
        assertEquals(0, ReelMath.itemsFor(0, 16, 4));
        // Within reach the scale is 1; at 20 for 10 it is 10/20 = 0.5; a negative reach gives 0.
        assertEquals(1.0, ReelMath.reachScale(5, 10));
        assertEquals(0.5, ReelMath.reachScale(20, 10));
        assertEquals(0.0, ReelMath.reachScale(5, -1));
    }

    @Test
    void cablePathRunsEndToEndSagsAndKeepsAboveTheFloor() {
        Vector3d from = new Vector3d(0, 70, 0), to = new Vector3d(6, 70, 0), out = new Vector3d(1, 0, 0);
        // A six-block level span with the exit pointing +x, sagged by sagDepth(6, 3), with 0 as
        // the floor.
        List<Vector3d> free = CablePath.points(from, to, out, CablePath.sagDepth(6, 3), 0);
        assertEquals(from, free.getFirst());
        assertEquals(to, free.getLast());
        double low = free.stream().mapToDouble(v -> v.y).min().orElseThrow();
        // The lowest point must drop more than 0.7 below the 70 chord, and no point may rise above
        // it.
        assertTrue(low < 69.3 && free.stream().allMatch(v -> v.y <= 70), "sags below the chord, never above: " + low);
        // With a floor at 69.8 the same span must keep every point on or above it.
        List<Vector3d> floored = CablePath.points(from, to, out, CablePath.sagDepth(6, 3), 69.8);
        assertTrue(floored.stream().allMatch(v -> v.y >= 69.8 - 1e-9), "kept above the floor");
        // Ends 0.01 apart, or a zero exit direction, give only the two endpoints.
        assertEquals(2, CablePath.points(from, new Vector3d(0.01, 70, 0), out, 1, 0).size());
        assertEquals(2, CablePath.points(from, to, new Vector3d(), 1, 0).size());
        // sagDepth(10, 2) comes out at exactly 1.
        assertEquals(1.0, CablePath.sagDepth(10, 2), 1e-12);
    }
}
