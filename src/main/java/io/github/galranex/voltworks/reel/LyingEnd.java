package io.github.galranex.voltworks.reel;

import org.joml.Matrix4d;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * The pose of a cable end lying on a flat surface.
 */
public final class LyingEnd {

    private LyingEnd() {
    }

    /**
     * One end's lie.
     *
     * @param base     the model's base rotation
     * @param axis     yaw offset of the model's long axis, in radians
     * @param floorPx  height in px that is brought down to the floor
     * @param backPx   the point in px where the cable attaches
     * @param backDir  the direction in model space the cable leaves in
     */
    public record Lie(Quaterniond base, double axis, double floorPx, Vector3dc backPx, Vector3dc backDir) {
    }

    /** The plug: flipped about X, its long axis turned a quarter. */
    public static final Lie PLUG = new Lie(
            new Quaterniond().rotationX(Math.PI), Math.PI / 2, 11, new Vector3d(12, 4, 8),
            new Vector3d(1, 0, 0));

    /** The lug: upright, unrotated. */
    public static final Lie LUG = new Lie(
            new Quaterniond(), 0, 6, new Vector3d(8, 7, 11), new Vector3d(0, 0, 1));

    /** The yaw that points {@code lie} toward ({@code dx}, {@code dz}), or {@code previous} when that offset
     * is too short to give a heading. */
    public static double yaw(Lie lie, double dx, double dz, double previous) {
        // atan2(dx, dz) gives yaw 0 along +z. Offsets shorter than 0.05 keep the previous yaw, so
        // the end does not spin when nearly still.
        double yaw = Math.hypot(dx, dz) > 0.05 ? Math.atan2(dx, dz) : previous;
        // Subtracting the lie's axis lines the model's long axis up with the heading instead of
        // its +z.
        return yaw - lie.axis();
    }

    /** The model transform for the lying pose: yawed, lowered onto the floor, then the lie's base rotation. */
    public static Matrix4d pose(Lie lie, double yaw) {
        // Points take the base rotation first, then the lowering, then the yaw.
        return new Matrix4d()
                .rotationY(yaw)
                .translate(0, (8 - lie.floorPx()) / 16, 0) // px to blocks
                .rotate(lie.base());
    }

    /** Where a model point in px lands under {@code pose}, relative to the model's center. */
    public static Vector3d toEntity(Matrix4d pose, Vector3dc px) {
        // Points are centred on the model before posing. The lug's backPx (8, 7, 11) becomes (0,
        // -1/16, 3/16).
        return pose.transformPosition(new Vector3d(px).div(16).sub(0.5, 0.5, 0.5));
    }

    /** Where the cable attaches to {@code lie} at {@code yaw}. */
    public static Vector3d attach(Lie lie, double yaw) {
        return toEntity(pose(lie, yaw), lie.backPx());
    }

    /** A model-space direction under {@code pose}, normalized. */
    public static Vector3d direction(Matrix4d pose, Vector3dc dir) {
        return pose.transformDirection(new Vector3d(dir)).normalize();
    }
}
