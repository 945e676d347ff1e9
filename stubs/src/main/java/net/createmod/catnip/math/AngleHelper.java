// Stand-in for catnip's AngleHelper (host stand-in, written from the mod's calls).
package net.createmod.catnip.math;

import net.minecraft.core.Direction;

public class AngleHelper {
    /** Degrees about Y that turn a south-facing thing to face {@code facing}. */
    public static float horizontalAngle(Direction facing) {
        if (facing.getAxis().isVertical()) return 0;
        float angle = facing.toYRot();
        if (facing.getAxis() == Direction.Axis.X) angle = -angle;
        return angle;
    }

    /** Degrees about X for a vertical facing: -90 up, 90 down, 0 otherwise. */
    public static float verticalAngle(Direction facing) {
        return facing == Direction.UP ? -90 : facing == Direction.DOWN ? 90 : 0;
    }

    public static float rad(double angle) {
        if (angle == 0) return 0;
        return (float) (angle / 180 * Math.PI);
    }
}
