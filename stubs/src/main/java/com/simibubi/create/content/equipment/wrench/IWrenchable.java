// Stand-in for Create's IWrenchable (host stand-in, written from the mod's calls).
package com.simibubi.create.content.equipment.wrench;

import com.simibubi.create.AllSoundEvents;
import com.simibubi.create.content.kinetics.KineticNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** Blocks the wrench acts on: a click turns the block about the clicked face, a sneak-click picks it up. */
public interface IWrenchable {

    default InteractionResult onWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState rotated = getRotatedBlockState(state, context.getClickedFace());
        if (!rotated.canSurvive(level, pos)) return InteractionResult.PASS;
        if (level.isClientSide) return InteractionResult.SUCCESS;
        rotated = updateAfterWrenched(rotated, context);
        if (rotated != state) {
            // Create's class swaps the state through KineticBlockEntity.switchToBlockState, which
            // takes the block entity out of its network and puts it back; this stub sets the block
            // directly and marks the networks dirty instead.
            level.setBlock(pos, rotated, Block.UPDATE_ALL);
            // The shaft sides may have moved: this block and its neighbours re-form their networks.
            KineticNetwork.markDirty(level, pos);
            for (Direction d : Direction.values()) KineticNetwork.markDirty(level, pos.relative(d));
            playRotateSound(level, pos);
        }
        return InteractionResult.SUCCESS;
    }

    default InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();
        if (!(level instanceof ServerLevel serverLevel)) return InteractionResult.SUCCESS;
        if (player != null && !player.isCreative()) {
            for (ItemStack drop : Block.getDrops(state, serverLevel, pos, level.getBlockEntity(pos), player, context.getItemInHand()))
                player.getInventory().placeItemBackInInventory(drop);
        }
        // Create's class calls spawnAfterBreak on the state before it destroys the block, so
        // after-break effects such as experience happen there; this stub skips that call.
        level.destroyBlock(pos, false);
        playRemoveSound(level, pos);
        return InteractionResult.SUCCESS;
    }

    default BlockState updateAfterWrenched(BlockState newState, UseOnContext context) {
        return Block.updateFromNeighbourShapes(newState, context.getLevel(), context.getClickedPos());
    }

    default void playRemoveSound(Level level, BlockPos pos) {
        AllSoundEvents.WRENCH_REMOVE.playOnServer(level, pos, 1, level.random.nextFloat() * .5f + .5f);
    }

    default void playRotateSound(Level level, BlockPos pos) {
        AllSoundEvents.WRENCH_ROTATE.playOnServer(level, pos, 1, level.random.nextFloat() + .5f);
    }

    /** The state turned a quarter clockwise about the axis of {@code targetedFace}. */
    default BlockState getRotatedBlockState(BlockState original, Direction targetedFace) {
        Direction.Axis about = targetedFace.getAxis();
        BlockState state = original;
        if (state.hasProperty(BlockStateProperties.FACING)) {
            Direction f = state.getValue(BlockStateProperties.FACING);
            if (f.getAxis() != about) state = state.setValue(BlockStateProperties.FACING, f.getClockWise(about));
        } else if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING) && about == Direction.Axis.Y) {
            state = state.setValue(BlockStateProperties.HORIZONTAL_FACING,
                    state.getValue(BlockStateProperties.HORIZONTAL_FACING).getClockWise());
        }
        if (state.hasProperty(BlockStateProperties.AXIS)) {
            Direction.Axis a = state.getValue(BlockStateProperties.AXIS);
            if (a != about) {
                for (Direction.Axis other : Direction.Axis.values())
                    if (other != a && other != about) state = state.setValue(BlockStateProperties.AXIS, other);
            }
        }
        return state;
    }
}
