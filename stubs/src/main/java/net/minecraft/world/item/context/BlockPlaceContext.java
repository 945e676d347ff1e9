// Stand-in for Minecraft's BlockPlaceContext (host stand-in, written from the mod's calls).
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    protected boolean replaceClicked = true;

    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) { this(player.level(), player, hand, stack, hit); }
    public BlockPlaceContext(UseOnContext ctx) { this(ctx.getLevel(), ctx.getPlayer(), ctx.getHand(), ctx.getItemInHand(), ctx.getHitResult()); }
    public BlockPlaceContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        super(level, player, hand, stack, hit);
        this.relativePos = hit.getBlockPos().relative(hit.getDirection());
        this.replaceClicked = level.getBlockState(hit.getBlockPos()).canBeReplaced(this);
    }
    public static BlockPlaceContext at(BlockPlaceContext ctx, BlockPos pos, Direction dir) {
        return new BlockPlaceContext(ctx.getLevel(), ctx.getPlayer(), ctx.getHand(), ctx.getItemInHand(),
                new BlockHitResult(new Vec3(pos.getX() + 0.5 + dir.getStepX() * 0.5, pos.getY() + 0.5 + dir.getStepY() * 0.5, pos.getZ() + 0.5 + dir.getStepZ() * 0.5), dir, pos, false));
    }
    @Override public BlockPos getClickedPos() { return replaceClicked ? super.getClickedPos() : relativePos; }
    public boolean canPlace() { return replaceClicked || getLevel().getBlockState(getClickedPos()).canBeReplaced(this); }
    public Direction getNearestLookingDirection() { return Direction.orderedByNearest(getPlayer())[0]; }
}
