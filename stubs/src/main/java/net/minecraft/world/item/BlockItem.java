// Stand-in for Minecraft's BlockItem: placement routed like the game (host stand-in, written from the mod's calls).
package net.minecraft.world.item;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Turns a use on a block into a placement, then applies the stack's stored state properties to the
 * placed block.
 */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties p) {
        super(p);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() { return block; }
    @Override public String getDescriptionId() { return block.getDescriptionId(); }

    @Override public InteractionResult useOn(UseOnContext ctx) { return place(new BlockPlaceContext(ctx)); }

    public InteractionResult place(BlockPlaceContext ctx) {
        if (!ctx.canPlace()) return InteractionResult.FAIL;
        BlockPlaceContext c = updatePlacementContext(ctx);
        if (c == null) return InteractionResult.FAIL;
        BlockState state = getPlacementState(c);
        if (state == null || !placeBlock(c, state)) return InteractionResult.FAIL;
        BlockPos pos = c.getClickedPos();
        Level level = c.getLevel();
        Player player = c.getPlayer();
        ItemStack stack = c.getItemInHand();
        BlockState placed = level.getBlockState(pos);
        if (placed.is(state.getBlock())) {
            placed = updateBlockStateFromTag(pos, level, stack, placed);
            updateCustomBlockEntityTag(pos, level, player, stack, placed);
            placed.getBlock().setPlacedBy(level, pos, placed, player, stack);
        }
        // No place sound, game event or advancement trigger fires before consuming, unlike the
        // game.
        stack.consume(1, player);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
    public BlockPlaceContext updatePlacementContext(BlockPlaceContext ctx) { return ctx; }
    protected BlockState getPlacementState(BlockPlaceContext ctx) {
        BlockState s = block.getStateForPlacement(ctx);
        return s != null && canPlace(ctx, s) ? s : null;
    }
    /**
     * Only survival is checked, while the game also refuses when entities block the space.
     */
    protected boolean canPlace(BlockPlaceContext ctx, BlockState state) { return state.canSurvive(ctx.getLevel(), ctx.getClickedPos()); }
    protected boolean placeBlock(BlockPlaceContext ctx, BlockState state) { return ctx.getLevel().setBlock(ctx.getClickedPos(), state, 11); }
    /**
     * Always false here, while the game writes block entity data from the stack.
     */
    protected boolean updateCustomBlockEntityTag(BlockPos pos, Level level, Player player, ItemStack stack, BlockState state) { return false; }

    private static BlockState updateBlockStateFromTag(BlockPos pos, Level level, ItemStack stack, BlockState state) {
        BlockItemStateProperties props = stack.get(DataComponents.BLOCK_STATE);
        if (props == null || props.properties().isEmpty()) return state;
        BlockState s = state;
        for (Map.Entry<String, String> e : props.properties().entrySet()) {
            Property<?> p = s.getBlock().getStateDefinition().getProperty(e.getKey());
            if (p != null) s = with(s, p, e.getValue());
        }
        if (s != state) level.setBlock(pos, s, 2);
        return s;
    }
    private static <T extends Comparable<T>> BlockState with(BlockState s, Property<T> p, String v) {
        return p.getValue(v).map(x -> s.setValue(p, x)).orElse(s);
    }
}
