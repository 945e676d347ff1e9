// Stand-in for Minecraft's Direction (host stand-in, written from the mod's calls).
package net.minecraft.core;

import java.util.Arrays;
import java.util.Iterator;
import java.util.function.Predicate;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.phys.Vec3;

public enum Direction implements StringRepresentable {
    DOWN(0, 1, -1, "down", AxisDirection.NEGATIVE, Axis.Y, 0, -1, 0),
    UP(1, 0, -1, "up", AxisDirection.POSITIVE, Axis.Y, 0, 1, 0),
    NORTH(2, 3, 2, "north", AxisDirection.NEGATIVE, Axis.Z, 0, 0, -1),
    SOUTH(3, 2, 0, "south", AxisDirection.POSITIVE, Axis.Z, 0, 0, 1),
    WEST(4, 5, 1, "west", AxisDirection.NEGATIVE, Axis.X, -1, 0, 0),
    EAST(5, 4, 3, "east", AxisDirection.POSITIVE, Axis.X, 1, 0, 0);

    private final int data3d, oppositeIndex, data2d;
    private final String name;
    private final AxisDirection axisDirection;
    private final Axis axis;
    private final Vec3i normal;

    Direction(int d3, int opp, int d2, String name, AxisDirection ad, Axis axis, int x, int y, int z) {
        this.data3d = d3; this.oppositeIndex = opp; this.data2d = d2; this.name = name;
        this.axisDirection = ad; this.axis = axis; this.normal = new Vec3i(x, y, z);
    }

    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

    public int get3DDataValue() { return data3d; }
    public int get2DDataValue() { return data2d; }
    public static Direction from3DDataValue(int i) { return values()[Math.abs(i % 6)]; }
    public static Direction from2DDataValue(int i) { return BY_2D[Math.abs(i % 4)]; }
    public static Direction fromYRot(double yRot) { return from2DDataValue((int) Math.floor(yRot / 90.0 + 0.5) & 3); }
    public float toYRot() { return (data2d & 3) * 90f; }
    public Direction getOpposite() { return values()[oppositeIndex]; }
    public Axis getAxis() { return axis; }
    public AxisDirection getAxisDirection() { return axisDirection; }
    public String getName() { return name; }
    @Override public String getSerializedName() { return name; }
    public Vec3i getNormal() { return normal; }
    public int getStepX() { return normal.getX(); }
    public int getStepY() { return normal.getY(); }
    public int getStepZ() { return normal.getZ(); }

    public static Direction get(AxisDirection ad, Axis a) {
        for (Direction d : values()) if (d.axisDirection == ad && d.axis == a) return d;
        throw new IllegalArgumentException("No such direction: " + ad + " " + a);
    }
    public static Direction fromDelta(int x, int y, int z) {
        for (Direction d : values()) if (d.getStepX() == x && d.getStepY() == y && d.getStepZ() == z) return d;
        return null;
    }
    /**
     * A zero vector gives DOWN here, since every dot product of 0 beats the starting value, while
     * Minecraft starts from a tiny positive value and so returns NORTH; Minecraft also does this
     * sum in float.
     */
    public static Direction getNearest(double x, double y, double z) {
        Direction best = NORTH;
        double bestDot = -Double.MAX_VALUE;
        for (Direction d : values()) {
            double dot = x * d.getStepX() + y * d.getStepY() + z * d.getStepZ();
            if (dot > bestDot) { bestDot = dot; best = d; }
        }
        return best;
    }
    public static Direction getNearest(Vec3 v) { return getNearest(v.x, v.y, v.z); }

    public Direction getClockWise() {
        return switch (this) { case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this); };
    }
    public Direction getCounterClockWise() {
        return switch (this) { case NORTH -> WEST; case WEST -> SOUTH; case SOUTH -> EAST; case EAST -> NORTH;
            default -> throw new IllegalStateException("Unable to get CCW facing of " + this); };
    }
    /** Rotates clockwise around the given axis, looking from its positive end. */
    public Direction getClockWise(Axis a) {
        return switch (a) {
            case X -> this == WEST || this == EAST ? this : switch (this) {
                case NORTH -> DOWN; case DOWN -> SOUTH; case SOUTH -> UP; default -> NORTH; };
            case Y -> this == UP || this == DOWN ? this : getClockWise();
            case Z -> this == NORTH || this == SOUTH ? this : switch (this) {
                case EAST -> DOWN; case DOWN -> WEST; case WEST -> UP; default -> EAST; };
        };
    }
    public static Direction[] orderedByNearest(net.minecraft.world.entity.Entity e) {
        Vec3 v = e.getLookAngle();
        Direction[] out = values().clone();
        Arrays.sort(out, (a, b) -> Double.compare(
                -(v.x * a.getStepX() + v.y * a.getStepY() + v.z * a.getStepZ()),
                -(v.x * b.getStepX() + v.y * b.getStepY() + v.z * b.getStepZ())));
        return out;
    }

    public enum Axis implements StringRepresentable, Predicate<Direction> {
        X("x"), Y("y"), Z("z");
        private final String name;
        Axis(String n) { this.name = n; }
        public String getName() { return name; }
        @Override public String getSerializedName() { return name; }
        public boolean isVertical() { return this == Y; }
        public boolean isHorizontal() { return this != Y; }
        @Override public boolean test(Direction d) { return d != null && d.getAxis() == this; }
        public int choose(int x, int y, int z) { return this == X ? x : this == Y ? y : z; }
        public double choose(double x, double y, double z) { return this == X ? x : this == Y ? y : z; }
    }

    public enum AxisDirection {
        POSITIVE(1), NEGATIVE(-1);
        private final int step;
        AxisDirection(int s) { this.step = s; }
    }

    public enum Plane implements Iterable<Direction>, Predicate<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST), VERTICAL(UP, DOWN);
        private final Direction[] faces;
        Plane(Direction... f) { this.faces = f; }
        @Override public Iterator<Direction> iterator() { return Arrays.asList(faces).iterator(); }
        @Override public boolean test(Direction d) { return d != null && Arrays.asList(faces).contains(d); }
        public java.util.stream.Stream<Direction> stream() { return Arrays.stream(faces); }
    }
}
