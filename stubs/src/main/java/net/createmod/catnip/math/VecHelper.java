// Stand-in for catnip's VecHelper (host stand-in, written from the mod's calls).
package net.createmod.catnip.math;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/** Vector turns. Angles are degrees, right-handed about the positive axis. */
public class VecHelper {
    private static final Vec3 CENTER_OF_ORIGIN = new Vec3(.5, .5, .5);

    public static Vec3 rotate(Vec3 vec, double deg, Direction.Axis axis) {
        if (deg == 0) return vec;
        double rad = Math.toRadians(deg);
        double c = Math.cos(rad), s = Math.sin(rad);
        return switch (axis) {
            case X -> new Vec3(vec.x, vec.y * c - vec.z * s, vec.y * s + vec.z * c);
            case Y -> new Vec3(vec.z * s + vec.x * c, vec.y, vec.z * c - vec.x * s);
            case Z -> new Vec3(vec.x * c - vec.y * s, vec.x * s + vec.y * c, vec.z);
        };
    }

    /** Turns about the centre of the block at the origin. */
    public static Vec3 rotateCentered(Vec3 vec, double deg, Direction.Axis axis) {
        return rotate(vec.subtract(CENTER_OF_ORIGIN), deg, axis).add(CENTER_OF_ORIGIN);
    }
}
