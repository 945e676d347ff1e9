// Stand-in for Minecraft's ServerPlayerGameMode: block use and breaking routed as the game does (host stand-in, written from the mod's calls).
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    public GameType getGameModeForPlayer() { return gameModeForPlayer; }
    public boolean isCreative() { return gameModeForPlayer.isCreative(); }
    public boolean isSurvival() { return gameModeForPlayer.isSurvival(); }
    public boolean changeGameModeForPlayer(GameType t) {
        if (t == gameModeForPlayer) return false;
        gameModeForPlayer = t;
        t.updatePlayerAbilities(player.getAbilities());
        return true;
    }

    /** Right-click on a block: the item's first-use hook, the block with the item, the block without it, then the item. */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        // Nothing here turns away spectators or items on cooldown first; the game does, and only
        // lets a spectator open a block's menu.
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        UseOnContext ctx = new UseOnContext(player, hand, hit);
        if (!stack.isEmpty()) {
            InteractionResult first = stack.getItem().onItemUseFirst(stack, ctx);
            if (first != InteractionResult.PASS) return first;
        }
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        boolean bypass = player.isSecondaryUseActive() && holding
                && !(player.getMainHandItem().getItem().doesSneakBypassUse(player.getMainHandItem(), level, pos, player)
                     && player.getOffhandItem().getItem().doesSneakBypassUse(player.getOffhandItem(), level, pos, player));
        if (!bypass) {
            ItemInteractionResult r = state.useItemOn(player.getItemInHand(hand), level, player, hand, hit);
            if (r.consumesAction()) return r.result();
            if (r == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult r2 = state.useWithoutItem(level, player, hit);
                if (r2.consumesAction()) return r2;
            }
        }
        if (stack.isEmpty()) return InteractionResult.PASS;
        if (isCreative()) {
            int count = stack.getCount();
            InteractionResult r = stack.useOn(ctx);
            stack.setCount(count);
            return r;
        }
        return stack.useOn(ctx);
    }

    /** Right-click in the air: Item.use, the hand gets the returned stack. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        // Unlike the game, this accepts spectators and items that are on cooldown.
        if (stack.isEmpty()) return InteractionResult.PASS;
        int count = stack.getCount();
        InteractionResultHolder<ItemStack> r = stack.use(level, player, hand);
        ItemStack result = r.getObject();
        if (result == stack && result.getCount() == count) return r.getResult();
        if (r.getResult() == InteractionResult.FAIL) return r.getResult();
        player.setItemInHand(hand, result);
        if (isCreative() && result != ItemStack.EMPTY) {
            result.setCount(count);
            player.setItemInHand(hand, stack);
        }
        if (result.isEmpty()) player.setItemInHand(hand, ItemStack.EMPTY);
        return r.getResult();
    }

    /** Breaking a block: BreakEvent, playerWillDestroy (inside onDestroyedByPlayer), removal, then drops from the block's loot. */
    public boolean destroyBlock(BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        // The game first refuses players who may not break blocks here, such as spectators; this
        // stub has no such check.
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) return false;
        BlockEntity be = level.getBlockEntity(pos);
        Block block = state.getBlock();
        if (isCreative()) {
            block.onDestroyedByPlayer(state, level, pos, player, false, level.getFluidState(pos));
            return true;
        }
        ItemStack tool = player.getMainHandItem();
        ItemStack toolCopy = tool.copy();
        boolean removed = block.onDestroyedByPlayer(state, level, pos, player, true, level.getFluidState(pos));
        if (removed) {
            block.destroy(level, pos, state);
            // The tool never takes damage here, and drops come whether or not the tool suits the
            // block; the game damages it and checks harvestability first.
            block.playerDestroy(level, player, pos, state, be, toolCopy);
        }
        return removed;
    }
}
