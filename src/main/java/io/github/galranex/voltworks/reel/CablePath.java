package io.github.galranex.voltworks.reel;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * Computes the points a cable passes through between two ends: a short straight lead-out at each end,
 * joined by two cubic Bezier halves that sag below the chord and are kept above a floor.
 */
public final class CablePath {

    private CablePath() {}

    // Default length of the straight lead-out at an end.
    public static final double RUN = 0.4;

    // Lead-out length for a held end.
    public static final double HELD_RUN = 0.18;

    // Upper bound of the control arm leaving the far end.
    public static final double ARM = 0.6;

    // Cable radius.
    public static final double RADIUS = 0.0625;

    // Heading change beyond which a sampled point is always kept.
    static final double TURN = Math.toRadians(6.0);

    /** Distance after which a sampled point is kept even on a straight stretch. */
    public static final double STEP = 0.25;

    /** Lowest height a cord may reach at a given position. */
    @FunctionalInterface
    public interface Floor {
        /** Lowest point a cord is kept above at the given position, in world coordinates. */
        double lowest(double x, double y, double z);

        static Floor flat(double y) {
            return (x, py, z) -> y;
        }
    }

    /** Depth of a run's sag below its chord, for a straight distance {@code distance} and a factor {@code dip}. */
    public static double sagDepth(double distance, double dip) {
        // Worked example: a straight distance of 10 with dip 2 sags 0.05 * 10 * 2 = 1.0 below the
        // chord.
        return 0.05 * distance * dip;
    }

    /**
     * The points from {@code from} to {@code to} (both included) for a cable whose {@code to} end leaves
     * along {@code outDir}, over a flat floor.
     *
     * @param depth how far below the chord the run sags
     */
    public static List<Vector3d> points(Vector3dc from, Vector3dc to, Vector3dc outDir, double depth,
                                        double floorY) {
        return points(from, new Vector3d(), 0, to, outDir, RUN, depth, Floor.flat(floorY));
    }

    /** {@link #points} with its own lead-out length at {@code to} and a terrain floor. */
    public static List<Vector3d> points(Vector3dc from, Vector3dc to, Vector3dc outDir, double outRun, double depth,
                                        Floor floor) {
        return points(from, new Vector3d(), 0, to, outDir, outRun, depth, floor);
    }

    /** {@link #points} with both ends leaving along their own directions, over a flat floor. */
    public static List<Vector3d> points(Vector3dc from, Vector3dc fromOut, Vector3dc to,
                                        Vector3dc out, double depth, double floorY) {
        return points(from, fromOut, RUN, to, out, RUN, depth, Floor.flat(floorY));
    }

    /**
     * {@link #points} over a terrain floor. A zero {@code fromOut} means the start has no direction of its
     * own and gets no lead-out.
     */
    public static List<Vector3d> points(Vector3dc from, Vector3dc fromOut, double fromRun, Vector3dc to,
                                        Vector3dc out, double outRun, double depth, Floor floor) {
        List<Vector3d> pts = new ArrayList<>();

        double distance = from.distance(to);
        Vector3d dir = new Vector3d(out);
        Vector3d fromDir = new Vector3d(fromOut);
        // Ends closer than 0.05, or a zero far direction, give exactly the two ends with no
        // lead-outs or curve.
        if (distance < 0.05 || dir.lengthSquared() < 1.0e-12) {
            pts.add(new Vector3d(from));
            pts.add(new Vector3d(to));
            return pts;
        }

        dir.normalize();
        boolean fromFace = fromDir.lengthSquared() > 1.0e-12;
        if (fromFace) {
            fromDir.normalize();
        }
        // Each lead-out is capped at 35% of the end-to-end distance, so the two together leave at
        // least 30% for the curve. At distance 1 the default RUN of 0.4 becomes 0.35.
        double run = Math.min(outRun, 0.35 * distance);
        double fromLeg = fromFace ? Math.min(fromRun, 0.35 * distance) : 0;

        // Ends of the lead-outs; the far one is lifted onto the floor, but never above its own end.
        Vector3d outlet = new Vector3d(dir).mul(run).add(to);
        outlet.y = Math.max(outlet.y, Math.min(to.y(), floor.lowest(outlet.x, outlet.y, outlet.z)));
        Vector3d head = new Vector3d(fromDir).mul(fromLeg).add(from);
        // From here on the curve runs between the two lead-out ends, head and outlet, not between
        // from and to.
        double chord = outlet.distance(head);
        Vector3d bridge = new Vector3d(outlet).sub(head);
        if (bridge.lengthSquared() > 1.0e-12) {
            bridge.normalize();
        }
        // A start without a direction of its own leaves along the chord's horizontal heading.
        if (!fromFace) {
            fromDir.set(bridge.x, 0, bridge.z);
        }
        // A chord straight up or down has no horizontal heading; fall back to the chord itself.
        if (fromDir.lengthSquared() < 1.0e-12) {
            fromDir.set(bridge);
        }
        fromDir.normalize();
        // No interior point may rise above the higher of the two ends.
        double lift = Math.max(outlet.y, head.y);

        Vector3d mid = new Vector3d(head).add(outlet).mul(0.5).sub(0, depth, 0);
        // Both control arms are a sixth of the curve's chord; only the far one is capped by ARM. A
        // chord of 6 gives 1.0 at the start and 0.6 at the far end.
        double farArm = Math.min(chord / 6, ARM);
        double headReach = chord / 6;
        // When the start points away from the chord, push the sag sideways so the curve swings around
        // instead of doubling back on itself.
        double away = Math.max(0, -fromDir.dot(bridge));
        Vector3d bend = new Vector3d(bridge).fma(-fromDir.dot(bridge), fromDir);
        bend.setComponent(1, 0);
        if (bend.lengthSquared() < 1.0e-6) {
            // No horizontal component left: use the horizontal perpendicular of the heading.
            bend.set(-fromDir.z, 0, fromDir.x);
        }
        // The sideways push is at most a quarter of the chord and never more than 1. At a chord of
        // 2 facing straight away, the push is 0.5.
        bend.normalize().mul(away * Math.min(chord / 4, 1.0));
        // Facing away lengthens the start arm by up to double, but it never exceeds a third of the
        // chord.
        double startArm = Math.min(headReach * (1 + away), chord / 3);
        mid.add(bend);
        Vector3d[][] halves = {
                {head, new Vector3d(fromDir).mul(startArm).add(head),
                        new Vector3d(bridge).mul(-headReach).add(mid), mid},
                {mid, new Vector3d(bridge).mul(headReach).add(mid),
                        new Vector3d(dir).mul(farArm).add(outlet), outlet}
        };

        // Start lead-out: its end and its midpoint.
        if (fromLeg > 0) {
            pts.add(new Vector3d(from));
        }
        if (fromLeg > 0) {
            pts.add(new Vector3d(from).add(head).mul(0.5));
        }

        // At least 32 samples per half, or one per 0.04 of chord. A chord of 2 gives 50.
        int perHalf = Math.max(32, (int) Math.ceil(chord / 0.04));
        Vector3d last = null;
        Vector3d lastDir = new Vector3d(fromDir);
        Vector3d prev = null;
        double segment = 0;
        for (int h = 0; h < 2; h++) {
            // The second half starts at i = 1 because its t = 0 point is mid, already produced as
            // the first half's last sample.
            for (int i = h == 0 ? 0 : 1; i <= perHalf; i++) {
                Vector3d[] b = halves[h];
                double t = (double) i / perHalf;
                double u = 1 - t;
                // The last sample is pinned exactly to the far lead-out end.
                boolean join = h == 1 && i == perHalf;
                Vector3d p = join ? new Vector3d(outlet)
                        : new Vector3d(b[0]).mul(u * u * u).fma(3 * u * u * t, b[1]).fma(3 * u * t * t, b[2])
                        .fma(t * t * t, b[3]);
                // The two curve ends skip the height clamps so they stay exactly on the lead-outs.
                boolean endpoint = h == 0 && i == 0 || join;
                if (!endpoint) {
                    // Interior points stay below the higher end and above the floor.
                    p.y = Math.min(p.y, lift);
                    p.y = Math.max(p.y, floor.lowest(p.x, p.y, p.z));
                }
                if (last == null) {
                    last = p;
                    pts.add(p);
                } else {
                    // Accumulates distance along the samples since the last kept point, not the
                    // straight distance to it.
                    segment += p.distance(prev);
                    Vector3d c = new Vector3d(p).sub(last);
                    // Keep a point when the curve turns away from the last kept heading, so a straight
                    // stretch collapses to few points.
                    boolean turned = lastDir != null && c.lengthSquared() > 1.0e-12 && c.angle(lastDir) > TURN;
                    if (join || segment >= STEP || turned) {
                        // A zero-length step leaves the kept heading unchanged, so the angle test
                        // stays defined.
                        if (c.lengthSquared() > 1.0e-12) {
                            lastDir = c.normalize(new Vector3d());
                        }
                        last = p;
                        pts.add(p);
                        segment = 0;
                    }
                }
                prev = p;
            }
        }
        // End lead-out: its midpoint and its end.
        pts.add(new Vector3d(outlet).add(to).mul(0.5));
        pts.add(new Vector3d(to));
        return pts;
    }
}
