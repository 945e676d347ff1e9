package io.github.galranex.voltworks.reel;

import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * One physics step of a cable's loose end, held within a sphere around its outlet.
 */
public final class LooseEndPhysics {

    public static final double GRAVITY = 0.04;
    public static final double AIR_DRAG = 0.98;
    public static final double GROUND_FRICTION = 0.5;
    // How far past its reach an end may already be before it is snapped back instead of moved.
    public static final double SNAP_THROUGH = 2.0;

    private LooseEndPhysics() {
    }

    /** A step's result: {@code move} is the displacement (or the target position when {@code teleport}),
     * {@code velocity} is carried into the next tick. */
    public record Step(Vector3d move, Vector3d velocity, boolean teleport) {
    }

    /**
     * One tick of an end at {@code pos} with {@code velocity}, kept within {@code cap} of {@code outlet}.
     * Past the sphere the end is moved onto it and the outward part of its velocity dropped; an end already
     * far beyond the sphere is teleported onto it with no velocity.
     */
    public static Step step(Vector3dc pos, Vector3dc velocity, Vector3dc outlet, double cap) {
        // Gravity is added before moving, so a resting end still falls 0.04 per tick.
        Vector3d v = new Vector3d(velocity).sub(0, GRAVITY, 0);
        Vector3d next = new Vector3d(pos).add(v);
        Vector3d off = new Vector3d(next).sub(outlet);
        double dist = off.length();
        // Within the sphere, with a small tolerance, the end moves freely. An end exactly on the
        // outlet has no outward direction and also moves freely.
        if (dist <= cap + 1.0e-6 || dist < 1.0e-6) {
            return new Step(v, v, false);
        }
        Vector3d n = off.div(dist);
        // A negative cap is treated as zero, which pins the end to the outlet.
        Vector3d onSphere = new Vector3d(n).mul(Math.max(0, cap)).add(outlet);
        double out = v.dot(n);
        // Only outward velocity is removed; motion back toward the outlet or along the sphere is
        // kept.
        Vector3d kept = out > 0 ? new Vector3d(v).sub(new Vector3d(n).mul(out)) : new Vector3d(v);
        // Tested against the position before this tick. With cap 3, an end already more than 5
        // from the outlet is teleported.
        if (pos.distance(outlet) > cap + SNAP_THROUGH) {
            return new Step(onSphere, new Vector3d(), true);
        }
        return new Step(onSphere.sub(pos), kept, false);
    }

    /**
     * The velocity after drag: horizontally ground friction while on the ground and air drag otherwise,
     * vertically always air drag.
     */
    public static Vector3d friction(Vector3dc velocity, boolean onGround) {
        double f = onGround ? GROUND_FRICTION : AIR_DRAG;
        // On the ground, velocity (1, -1, 1) becomes (0.5, -0.98, 0.5).
        return new Vector3d(velocity.x() * f, velocity.y() * AIR_DRAG, velocity.z() * f);
    }
}
