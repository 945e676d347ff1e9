// Stand-in for Create's ValueBoxTransform (host stand-in, written from the mod's calls).
package com.simibubi.create.foundation.blockEntity.behaviour;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Where a value box sits on a block (block-local coordinates, 0..1), and whether a hit lands on it. */
public abstract class ValueBoxTransform {
    protected float scale = 0.4f;

    public abstract Vec3 getLocalOffset(LevelAccessor level, BlockPos pos, BlockState state);

    public void rotate(LevelAccessor level, BlockPos pos, BlockState state, PoseStack ms) {}

    public boolean testHit(LevelAccessor level, BlockPos pos, BlockState state, Vec3 localHit) {
        Vec3 offset = getLocalOffset(level, pos, state);
        if (offset == null) return false;
        return localHit.distanceTo(offset) < scale / 2;
    }

    public boolean shouldRender(LevelAccessor level, BlockPos pos, BlockState state) {
        return !state.isAir() && getLocalOffset(level, pos, state) != null;
    }

    public float getScale() { return scale; }

    /** A box on one of the block's sides; the side is picked by {@link #fromSide}. */
    public abstract static class Sided extends ValueBoxTransform {
        protected Direction direction = Direction.UP;

        public Sided fromSide(Direction direction) {
            this.direction = direction;
            return this;
        }

        public Direction getSide() { return direction; }

        /** The box position on the south face (block-local, 0..16 pixels divided by 16). */
        protected abstract Vec3 getSouthLocation();

        protected boolean isSideActive(BlockState state, Direction direction) { return true; }

        @Override
        public Vec3 getLocalOffset(LevelAccessor level, BlockPos pos, BlockState state) {
            Vec3 south = getSouthLocation();
            return rotateFromSouth(south, direction);
        }

        @Override
        public boolean shouldRender(LevelAccessor level, BlockPos pos, BlockState state) {
            return super.shouldRender(level, pos, state) && isSideActive(state, getSide());
        }

        @Override
        public boolean testHit(LevelAccessor level, BlockPos pos, BlockState state, Vec3 localHit) {
            return isSideActive(state, getSide()) && super.testHit(level, pos, state, localHit);
        }

        /** Turns a point given on the south face onto the face {@code side}, about the block centre. */
        static Vec3 rotateFromSouth(Vec3 v, Direction side) {
            double x = v.x - 0.5, y = v.y - 0.5, z = v.z - 0.5;
            return switch (side) {
                case SOUTH -> v;
                case NORTH -> new Vec3(0.5 - x, 0.5 + y, 0.5 - z);
                case EAST -> new Vec3(0.5 + z, 0.5 + y, 0.5 - x);
                case WEST -> new Vec3(0.5 - z, 0.5 + y, 0.5 + x);
                case UP -> new Vec3(0.5 + x, 0.5 + z, 0.5 - y);
                case DOWN -> new Vec3(0.5 + x, 0.5 - z, 0.5 + y);
            };
        }
    }
}
