// Stand-in for Create's StructureTransform (host stand-in, written from the mod's calls).
package com.simibubi.create.content.contraptions;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

/**
 * Maps contraption-local positions (relative to the anchor block) back into the world: mirror, then a turn of
 * {@code angle} degrees (a multiple of 90, right-handed about {@code rotationAxis}) about the centre of the anchor
 * block, then {@code offset}. Facings and block states are turned the same way.
 */
public class StructureTransform {
    public final BlockPos offset;
    public final int angle;
    public final Direction.Axis rotationAxis;
    public final Rotation rotation;
    public final Mirror mirror;

    /** A turn about {@code axis} given as a vanilla rotation (clockwise seen from the positive end for Y). */
    public StructureTransform(BlockPos offset, Direction.Axis axis, Rotation rotation, Mirror mirror) {
        this.offset = offset;
        this.rotationAxis = axis;
        this.rotation = rotation;
        this.mirror = mirror;
        int quarter = switch (rotation) {
            case NONE -> 0;
            case CLOCKWISE_90 -> 3;
            case CLOCKWISE_180 -> 2;
            case COUNTERCLOCKWISE_90 -> 1;
        };
        this.angle = quarter * 90;
    }

    /** Takes the largest of the three turns, rounded to a quarter turn. */
    public StructureTransform(BlockPos offset, float xRotation, float yRotation, float zRotation) {
        this.offset = offset;
        this.mirror = Mirror.NONE;
        Direction.Axis axis = Direction.Axis.Y;
        float deg = yRotation;
        if (Math.abs(xRotation) > Math.abs(deg)) { axis = Direction.Axis.X; deg = xRotation; }
        if (Math.abs(zRotation) > Math.abs(deg)) { axis = Direction.Axis.Z; deg = zRotation; }
        this.rotationAxis = axis;
        this.angle = Math.floorMod(Math.round(deg / 90f), 4) * 90;
        this.rotation = switch (angle) {
            case 90 -> Rotation.COUNTERCLOCKWISE_90;
            case 180 -> Rotation.CLOCKWISE_180;
            case 270 -> Rotation.CLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }

    public Vec3 applyWithoutOffset(Vec3 localVec) {
        Vec3 v = localVec;
        if (mirror == Mirror.FRONT_BACK) v = new Vec3(1 - v.x, v.y, v.z);
        else if (mirror == Mirror.LEFT_RIGHT) v = new Vec3(v.x, v.y, 1 - v.z);
        return VecHelper.rotateCentered(v, angle, rotationAxis);
    }

    public Vec3 apply(Vec3 localVec) {
        return applyWithoutOffset(localVec).add(Vec3.atLowerCornerOf(offset));
    }

    public BlockPos applyWithoutOffset(BlockPos localPos) {
        int x = localPos.getX(), y = localPos.getY(), z = localPos.getZ();
        if (mirror == Mirror.FRONT_BACK) x = -x;
        else if (mirror == Mirror.LEFT_RIGHT) z = -z;
        for (int i = 0; i < angle / 90; i++) {
            int nx = x, ny = y, nz = z;
            switch (rotationAxis) {
                case X -> { ny = -z; nz = y; }
                case Y -> { nx = z; nz = -x; }
                case Z -> { nx = -y; ny = x; }
            }
            x = nx; y = ny; z = nz;
        }
        return new BlockPos(x, y, z);
    }

    public BlockPos apply(BlockPos localPos) {
        return applyWithoutOffset(localPos).offset(offset);
    }

    public Direction mirrorFacing(Direction facing) {
        return mirror.mirror(facing);
    }

    public Direction rotateFacing(Direction facing) {
        BlockPos n = applyWithoutOffsetNoMirror(new BlockPos(facing.getNormal()));
        for (Direction d : Direction.values())
            if (d.getNormal().equals(n)) return d;
        return facing;
    }

    public Direction.Axis rotateAxis(Direction.Axis axis) {
        return rotateFacing(Direction.get(Direction.AxisDirection.POSITIVE, axis)).getAxis();
    }

    private BlockPos applyWithoutOffsetNoMirror(Vec3i v) {
        return new StructureTransform(BlockPos.ZERO, rotationAxis, rotation, Mirror.NONE).applyWithoutOffset(new BlockPos(v));
    }

    /** The state mirrored and turned with the structure. */
    public BlockState apply(BlockState state) {
        if (mirror != Mirror.NONE) state = state.mirror(mirror);
        if (angle == 0) return state;
        if (rotationAxis == Direction.Axis.Y) return state.rotate(rotation);
        // For X and Z turns this stub changes only FACING, HORIZONTAL_FACING and AXIS, while
        // Create's class also rewrites other properties for such turns, such as slab types and
        // stair halves.
        if (state.hasProperty(BlockStateProperties.FACING))
            state = state.setValue(BlockStateProperties.FACING, rotateFacing(state.getValue(BlockStateProperties.FACING)));
        else if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            Direction turned = rotateFacing(state.getValue(BlockStateProperties.HORIZONTAL_FACING));
            if (turned.getAxis().isHorizontal()) state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, turned);
        }
        if (state.hasProperty(BlockStateProperties.AXIS))
            state = state.setValue(BlockStateProperties.AXIS, rotateAxis(state.getValue(BlockStateProperties.AXIS)));
        return state;
    }
}
