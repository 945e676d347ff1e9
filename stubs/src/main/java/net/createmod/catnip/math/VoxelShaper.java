// Stand-in for catnip's VoxelShaper (host stand-in, written from the mod's calls).
package net.createmod.catnip.math;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** One shape per direction, made by turning a shape given for one facing about the block centre. */
public class VoxelShaper {
    private final Map<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);

    public VoxelShape get(Direction direction) { return shapes.get(direction); }

    /** {@code shape} is given facing {@code facing}; the others are turned from it. */
    public static VoxelShaper forDirectional(VoxelShape shape, Direction facing) {
        VoxelShaper s = new VoxelShaper();
        VoxelShape north = toNorth(shape, facing);
        for (Direction d : Direction.values()) s.shapes.put(d, fromNorth(north, d));
        return s;
    }

    /** Sets UP to {@code upShape} and DOWN to it turned upside down (half turn about X). */
    public VoxelShaper withVerticalShapes(VoxelShape upShape) {
        shapes.put(Direction.UP, upShape);
        shapes.put(Direction.DOWN, map(upShape, b -> new AABB(b.minX, 1 - b.maxY, 1 - b.maxZ, b.maxX, 1 - b.minY, 1 - b.minZ)));
        return this;
    }

    private static VoxelShape toNorth(VoxelShape shape, Direction facing) {
        return switch (facing) {
            case NORTH -> shape;
            case SOUTH -> turnY(turnY(shape));
            case EAST -> turnY(turnY(turnY(shape)));
            case WEST -> turnY(shape);
            case UP -> turnX(turnX(turnX(shape)));
            case DOWN -> turnX(shape);
        };
    }

    private static VoxelShape fromNorth(VoxelShape north, Direction d) {
        return switch (d) {
            case NORTH -> north;
            case EAST -> turnY(north);
            case SOUTH -> turnY(turnY(north));
            case WEST -> turnY(turnY(turnY(north)));
            case UP -> turnX(north);
            case DOWN -> turnX(turnX(turnX(north)));
        };
    }

    /** Quarter turn about Y taking north (-z) to east (+x): (x, z) -> (1 - z, x). */
    private static VoxelShape turnY(VoxelShape s) {
        return map(s, b -> new AABB(1 - b.maxZ, b.minY, b.minX, 1 - b.minZ, b.maxY, b.maxX));
    }

    /** Quarter turn about X taking north (-z) to up (+y): (y, z) -> (-z, y) about the centre; four turns go north, up, south, down. */
    private static VoxelShape turnX(VoxelShape s) {
        return map(s, b -> new AABB(b.minX, 1 - b.maxZ, b.minY, b.maxX, 1 - b.minZ, b.maxY));
    }

    private static VoxelShape map(VoxelShape s, java.util.function.UnaryOperator<AABB> f) {
        VoxelShape out = Shapes.empty();
        for (AABB b : s.toAabbs()) out = Shapes.or(out, Shapes.create(f.apply(b)));
        return out;
    }
}
