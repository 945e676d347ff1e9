// Stand-in for Minecraft's BucketItem: places its fluid's block where the player looks (host stand-in, written from the mod's calls).
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Places its fluid's block. An empty bucket only passes instead of scooping fluid up, and sound,
 * waterlogging and evaporation in ultrawarm dimensions are absent, unlike the game.
 */
public class BucketItem extends Item {
    public final Fluid content;

    public BucketItem(Fluid content, Properties p) { super(p); this.content = content; }

    @Override public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        BlockHitResult hit = getPlayerPOVHitResult(level, player, ClipContext.Fluid.NONE);
        if (hit.getType() != HitResult.Type.BLOCK || content == Fluids.EMPTY) return InteractionResultHolder.pass(stack);
        BlockPos pos = hit.getBlockPos();
        BlockPos target = level.getBlockState(pos).canBeReplaced() ? pos : pos.relative(hit.getDirection());
        if (!emptyContents(player, level, target, hit)) return InteractionResultHolder.fail(stack);
        ItemStack result = player.isCreative() ? stack : new ItemStack(Items.BUCKET);
        return InteractionResultHolder.sidedSuccess(result, level.isClientSide);
    }

    public boolean emptyContents(Player player, Level level, BlockPos pos, BlockHitResult hit) {
        BlockState state = level.getBlockState(pos);
        if (!state.isAir() && !state.canBeReplaced()) return false;
        return level.isClientSide || level.setBlock(pos, content.defaultFluidState().createLegacyBlock(), 11);
    }
}
