// Stand-in for Minecraft's Rotation (host stand-in, written from the mod's calls).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    public Direction rotate(Direction d) {
        if (d.getAxis() == Direction.Axis.Y) return d;
        return switch (this) {
            case NONE -> d;
            case CLOCKWISE_90 -> d.getClockWise();
            case CLOCKWISE_180 -> d.getOpposite();
            case COUNTERCLOCKWISE_90 -> d.getCounterClockWise();
        };
    }
    public int rotate(int rot, int total) {
        return switch (this) {
            case NONE -> rot;
            case CLOCKWISE_90 -> (rot + total / 4) % total;
            case CLOCKWISE_180 -> (rot + total / 2) % total;
            case COUNTERCLOCKWISE_90 -> (rot + total * 3 / 4) % total;
        };
    }
}
