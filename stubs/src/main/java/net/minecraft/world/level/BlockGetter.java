// Stand-in for Minecraft's BlockGetter (host stand-in, written from the mod's calls).
package net.minecraft.world.level;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface BlockGetter extends LevelHeightAccessor {
    BlockEntity getBlockEntity(BlockPos pos);
    BlockState getBlockState(BlockPos pos);
    default FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }
    default int getLightEmission(BlockPos pos) { return getBlockState(pos).getLightEmission(); }

    default <T extends BlockEntity> Optional<T> getBlockEntity(BlockPos pos, BlockEntityType<T> type) {
        BlockEntity be = getBlockEntity(pos);
        @SuppressWarnings("unchecked") T t = be != null && be.getType() == type ? (T) be : null;
        return Optional.ofNullable(t);
    }

    /** Ray cast through block shapes (step by voxel, each shape clipped by its own clip). */
    default BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo();
        Vec3 d = to.subtract(from);
        double len = d.length();
        // Samples the ray about four times per block instead of walking every crossed voxel as the
        // game does, and tests no fluid shapes, so the fluid mode has no effect.
        int steps = (int) Math.ceil(len * 4) + 1;
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.add(d.scale(Math.min(1.0, i / (double) steps)));
            BlockPos bp = BlockPos.containing(p);
            if (bp.equals(last)) continue;
            last = bp;
            VoxelShape shape = ctx.getBlockShape(getBlockState(bp), this, bp);
            BlockHitResult hit = shape.clip(from, to, bp);
            if (hit != null) return hit;
        }
        Vec3 v = from.subtract(to);
        return BlockHitResult.miss(to, net.minecraft.core.Direction.getNearest(v.x, v.y, v.z), BlockPos.containing(to));
    }
}
