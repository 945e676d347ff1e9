package io.github.galranex.voltworks.reel;

import org.joml.Vector3d;

/**
 * Where a cable reel's plug outlet sits on its block, given on the 16px model grid
 * facing north and measured from the block's (0, 0, 0) corner.
 */
public final class ReelOutlet {

    private ReelOutlet() {
    }

    /** Outlet in model px: north-facing, corner (0, 0, 0) at the block's origin. */
    public static final double[] PX = {8.0, 6.0, 0.0};

    /** Outlet for the small model variant. */
    public static final double[] PX_SMALL = {8.0, 5.0, 1.0};

    /** The outlet in model px for the given model ({@code small} = the small variant). */
    public static double[] px(boolean small) {
        return small ? PX_SMALL : PX;
    }

    /**
     * Block-local coordinates of a point specified in north-facing model px,
     * rotated for a facing ({@code 0..3} quarter-turns).
     */
    public static Vector3d rotated(int quarter, double px, double py, double pz) {
        // 16 model px make one block.
        double x = px / 16.0;
        double y = py / 16.0;
        double z = pz / 16.0;
        // floorMod wraps negative or large turn counts, so -1 acts as 3.
        return switch (Math.floorMod(quarter, 4)) {
            // Example: the outlet (8, 6, 0) px becomes (1, 0.375, 0.5), on the x = 1 face, which
            // matches dir(1).
            case 1 -> new Vector3d(1 - z, y, x);
            case 2 -> new Vector3d(1 - x, y, 1 - z);
            case 3 -> new Vector3d(z, y, 1 - x);
            default -> new Vector3d(x, y, z);
        };
    }

    /** The outlet's outward unit direction for a facing. */
    public static Vector3d dir(int quarter) {
        // Each direction points out of the face that rotated() puts the outlet on; quarter 0 sits
        // at z = 0 and so faces -z.
        return switch (Math.floorMod(quarter, 4)) {
            case 1 -> new Vector3d(1, 0, 0);
            case 2 -> new Vector3d(0, 0, 1);
            case 3 -> new Vector3d(-1, 0, 0);
            default -> new Vector3d(0, 0, -1);
        };
    }

    /** Block-local outlet coordinates for a facing: {@link #PX} rotated. */
    public static Vector3d local(int quarter) {
        return local(quarter, false);
    }

    public static Vector3d local(int quarter, boolean small) {
        var px = px(small);
        return rotated(quarter, px[0], px[1], px[2]);
    }
}
