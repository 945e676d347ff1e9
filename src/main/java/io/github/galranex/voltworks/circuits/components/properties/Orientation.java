package io.github.galranex.voltworks.circuits.components.properties;

/**
 * Direction on the board grid: UP is row 0, DOWN row 15, LEFT column 0, RIGHT column 15. The order is clockwise, so
 * {@link #turns()} counts clockwise quarter turns from UP.
 */
public enum Orientation {
    UP, RIGHT, DOWN, LEFT;

    public static final EnumProperty<Orientation> PROPERTY = new EnumProperty<>("voltworks", "orientation", Orientation.class);

    public int turns() {
        return ordinal();
    }

    public static Orientation fromTurns(int turns) {
        return values()[Math.floorMod(turns, 4)];
    }

    public Orientation getClockwise() {
        return fromTurns(turns() + 1);
    }

    public Orientation getCounterClockwise() {
        return fromTurns(turns() + 3);
    }

    public Orientation getOpposite() {
        return fromTurns(turns() + 2);
    }

    public boolean isX() {
        return this == LEFT || this == RIGHT;
    }

    public boolean isY() {
        return this == UP || this == DOWN;
    }

    /** Whether this side points to growing grid coordinates (RIGHT, DOWN). */
    public boolean positive() {
        return this == RIGHT || this == DOWN;
    }
}
