// Stand-in for catnip's PlacementOffset (host stand-in, written from the mod's calls).
package net.createmod.catnip.placement;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Where a placement helper puts the next block, and how it turns the block's state. */
public class PlacementOffset {
    private final boolean success;
    private final Vec3i pos;
    private final Function<BlockState, BlockState> stateTransform;

    private PlacementOffset(boolean success, Vec3i pos, Function<BlockState, BlockState> stateTransform) {
        this.success = success;
        this.pos = pos;
        this.stateTransform = stateTransform == null ? Function.identity() : stateTransform;
    }

    public static PlacementOffset fail() { return new PlacementOffset(false, Vec3i.ZERO, null); }

    public static PlacementOffset success(Vec3i pos, Function<BlockState, BlockState> transform) {
        return new PlacementOffset(true, pos, transform);
    }

    public boolean isSuccessful() { return success; }

    public BlockPos getBlockPos() { return new BlockPos(pos); }

    /** Places the item's block at the offset (server side), using one item unless the player is creative. */
    public ItemInteractionResult placeInWorld(Level world, BlockItem blockItem, Player player, InteractionHand hand, BlockHitResult ray) {
        if (!success) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (world.isClientSide) return ItemInteractionResult.SUCCESS;
        BlockPos at = getBlockPos();
        if (!world.getBlockState(at).canBeReplaced()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        ItemStack stack = player.getItemInHand(hand);
        Block block = blockItem.getBlock();
        // Catnip also sets waterlogging from the fluid at the target spot and plays the block's
        // place sound. This stub does neither and takes the transformed default state as is.
        BlockState state = stateTransform.apply(block.defaultBlockState());
        world.setBlock(at, state, Block.UPDATE_ALL);
        block.setPlacedBy(world, at, state, player, stack);
        if (!player.isCreative()) stack.shrink(1);
        return ItemInteractionResult.SUCCESS;
    }
}
