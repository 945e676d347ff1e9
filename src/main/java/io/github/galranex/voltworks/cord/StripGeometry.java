package io.github.galranex.voltworks.cord;

import org.joml.Matrix4f;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * Pixel-space geometry of the power strip and its cords, with the conversions
 * between a strip's pixel coordinates and world space.
 */
public final class StripGeometry {

    /** the full length of a cord, in blocks */
    public static final double CORD_LENGTH = 8.0;

    /** the input's first node id; the input pair is {@code 4} and {@code 5} */
    public static final int INPUT = 4;

    private StripGeometry() {}

    //  ─── the strip ────────────────────────────────────────────────────────────

    /** the first node id of each outlet's pair; the odd id after it is the other pole */
    public static final int[] OUTLETS = {6, 8, 10};

    /** strip node ids run from {@link #INPUT} up to, but not including, this */
    public static final int NODES = 12;

    /** pixel x bounds of the outlet cells, one cell between each neighbouring pair */
    public static final int[] CELL_X = {-1, 5, 11, 17};

    /** the body's extent along {@code z}, in pixels */
    public static final int BODY_Z0 = 5;
    public static final int BODY_Z1 = 11;

    /** the top of the body */
    public static final int BODY_TOP = 3;

    /** the grommet, in pixels */
    public static final int[] GROMMET = {-3, 0, 7, -1, 2, 9};

    /** ─── the cords ────────────────────────────────────────────────────────────────── */

    /** where the input wire leaves, and the way it is heading there */
    public static final Vector3dc INPUT_NODE = new Vector3d(-3, 1, 8);
    public static final Vector3dc INPUT_DIR  = new Vector3d(-1, 0, 0);
    /**
     * Outlet cords leave along +z before the strip's yaw, and the input cord along -x.
     */
    public static final Vector3dc CORD_DIR = new Vector3d(0, 0, 1);
    public static final Vector3dc PLUG_BACK = new Vector3d(12, 4, 8);

    /** horizontal distance, in blocks, from the strip's centre to the input node */
    public static final double INPUT_ARM = Math.hypot(INPUT_NODE.x() - 8.0, INPUT_NODE.z() - 8.0) / 16.0;

    /** how far the strip's centre may sit from the cord's anchor */
    public static final double CENTER_REACH = CORD_LENGTH - INPUT_ARM;


    /** ─── the holding ────────────────────────────────────────────────────────────────── */

    /** Held at arm's length in front of the eye. */
    public static final double CARRY_DISTANCE = 1.3;

    /** ... and sunk a little below the line of sight */
    public static final double CARRY_DROP = 0.35;

    /** beyond this distance from the eye the held strip slips */
    public static final double CARRY_SLIP = 7.5;

    /** The outlet index for a node id, either pole of the pair, or {@code -1} if it is no outlet. */
    public static int index(int supply) {
        // Clearing the low bit maps both poles of a pair to its even id, so 8 and 9 both give
        // index 1.
        for (int i = 0; i < OUTLETS.length; i++)
            if (OUTLETS[i] == (supply & ~1)) return i;
        return -1;
    }

    public static boolean isOutlet(int id) {
        return index(id) >= 0;
    }

    public static boolean isInput(int id) {
        return id == INPUT || id == INPUT + 1;
    }

    public static boolean isStripNode(int id) {
        return id >= INPUT && id < NODES;
    }

    /** The pixel x at the middle of an outlet's cell. */
    public static int centerX(int supply) {
        // Only outlet ids are valid here; any other id gives index -1, and CELL_X[-1] throws.
        // Outlets 6, 8 and 10 give 2, 8 and 14.
        int i = index(supply);
        return (CELL_X[i] + CELL_X[i + 1]) / 2;
    }

    public static Vector3d plugBack(int supply) {
        // The outlet's cell centre gives x, and PLUG_BACK's x is used as the z offset. Node 6
        // gives (2, 4, 12).
        return new Vector3d(centerX(supply), PLUG_BACK.y(), 8.0 + (PLUG_BACK.x() - 8.0));
    }

    /** A node's position in pixels. */
    public static Vector3d node(int id) {
        // Every id that is not an outlet, including ids off the strip, falls back to the input
        // node.
        return isOutlet(id) ? plugBack(id) : new Vector3d(INPUT_NODE);
    }

    /** The way a node's cord leaves, before the strip's yaw. */
    public static Vector3d dir(int id) {
        return new Vector3d(isOutlet(id) ? CORD_DIR : INPUT_DIR);
    }

    /** Pixels to a block offset from the strip's bottom centre. */
    public static Vector3d local(Vector3dc px) {
        // Pixel 8 on x and z is the centre, y 0 is the bottom, and 16 pixels make a block.
        // INPUT_NODE maps to (-0.6875, 0.0625, 0).
        return new Vector3d((px.x() - 8.0) / 16.0, px.y() / 16.0, (px.z() - 8.0) / 16.0);
    }

    public static Vector3d world(Vector3dc at, double yaw, Vector3dc px) {
        return local(px).rotateY(yaw).add(at);
    }

    public static Vector3d turn(double yaw, Vector3dc dir) {
        // Copies the vector so the shared direction constants are never rotated in place.
        return new Vector3d(dir).rotateY(yaw);
    }

    /** The inverse of {@link #world} for an offset from the anchor: back to pixels. */
    public static Vector3d unturn(double yaw, Vector3dc offset) {
        // Rotates by -yaw to undo world's rotation, but the anchor is not subtracted, so the
        // caller must pass an offset from it.
        Vector3d v = new Vector3d(offset).rotateY(-yaw);
        return new Vector3d(v.x * 16.0 + 8.0, v.y * 16.0, v.z * 16.0 + 8.0);
    }

    /** The yaw facing along {@code (dx, dz)}, or {@code fallback} when that is too short to tell. */
    public static double yawToward(double dx, double dz, double fallback) {
        // The result is the yaw at which rotateY turns INPUT_DIR (-x) to point along (dx, dz).
        // Spans of 0.05 blocks or less keep the fallback.
        return Math.hypot(dx, dz) > 0.05 ? Math.atan2(dz, -dx) : fallback;
    }

    /**
     * The outlet whose cell holds the pixel point {@code px}, or {@code -1} off the cells.
     */
    public static int outletAt(Vector3dc px) {
        // The z band, 2 to 14, is wider than the body. Cells include their lower x bound and
        // exclude the upper one.
        if (px.z() < 2 || px.z() > 14) return -1;
        for (int i = 0; i < StripGeometry.OUTLETS.length; i++)
            if (px.x() >= StripGeometry.CELL_X[i] && px.x() < StripGeometry.CELL_X[i + 1]) return StripGeometry.OUTLETS[i];
        return -1;
    }

    /** The render pose of a plug in an outlet, relative to {@code origin}. */
    public static Matrix4f plugPose(Vector3dc at, double yaw, Vector3dc origin, int supply) {
        // Subtracting the origin in double before the float cast keeps precision far from the
        // world origin. After the yaw, the pose shifts along the strip to the cell centre and up
        // half a block. It then turns a quarter turn and recentres a unit-cube model on that
        // pivot.
        return new Matrix4f()
                .translate((float) (at.x() - origin.x()), (float) (at.y() - origin.y()), (float) (at.z() - origin.z()))
                .rotateY((float) yaw)
                .translate((centerX(supply) - 8) / 16.0F, 0.5F, 0.0F)
                .rotateY(-1.5707964F)
                .translate(-0.5F, -0.5F, -0.5F);
    }

    /** Extra cord for a span: five percent of it, at most half a block. */
    public static double slack(double distance) {
        // Negative distances give no slack. The cap is reached at 10 blocks; 4 blocks gives 0.2.
        return Math.min(0.5, Math.max(0.0, distance) * 0.05);
    }

    public static double cordLength(double distance, double reach) {
        // Never shorter than the span, and slack never pushes it past reach. A span of 7.8 with
        // reach 8 gives 8.
        return Math.max(distance, Math.min(reach, distance + slack(distance)));
    }

    public static Vector3d holdTarget(Vector3dc eye, Vector3dc look) {
        // The drop is straight down in world y, not along the view. look is not normalised here,
        // so its length scales the distance.
        return new Vector3d(look).mul(CARRY_DISTANCE).add(eye).sub(0.0, CARRY_DROP, 0.0);
    }

    /** Pulls {@code target} back to within {@link #CENTER_REACH} of {@code anchor}. */
    public static Vector3d clampToCord(Vector3dc target, Vector3dc anchor) {
        // CENTER_REACH is 8 - 11/16 = 7.3125 blocks, the cord length less the input node's
        // 11-pixel arm.
        Vector3d off = new Vector3d(target).sub(anchor);
        double d = off.length();
        // Offsets within reach, or too short to scale without dividing by almost zero, come back
        // unchanged.
        if (!(d <= CENTER_REACH) && !(d < 1e-9)) return off.mul(CENTER_REACH / d).add(anchor);
        return new Vector3d(target);
    }

    public static boolean slips(Vector3dc eye, Vector3dc held) {
        // Strictly beyond 7.5 blocks; exactly 7.5 still holds.
        return eye.distance(held) > CARRY_SLIP;
    }

    /** A plug's pixel bounds: x from, x to, z from, z to. */
    public static int[] plugFootprint(int supply) {
        int cx = centerX(supply);
        // Six pixels wide, centred on the cell, which fills a six-pixel cell exactly. Only outlet
        // ids are valid.
        return new int[]{cx - 3, cx + 3, 6, 10};
    }
}
