// Stand-in for Minecraft's LeverBlock: a plain toggled redstone source (host stand-in, written from the mod's calls).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class LeverBlock extends HorizontalDirectionalBlock {
    public static final EnumProperty<AttachFace> FACE = BlockStateProperties.ATTACH_FACE;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    public LeverBlock(Properties p) {
        super(p);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(FACE, AttachFace.WALL).setValue(POWERED, false));
    }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) { b.add(FACING, FACE, POWERED); }

    /**
     * Takes the clicked face directly and never checks that the support can hold the lever,
     * whereas vanilla tries the player's nearest looking directions and keeps the first placement
     * that can survive.
     */
    @Override public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        Direction d = ctx.getClickedFace();
        if (d == Direction.UP) return defaultBlockState().setValue(FACE, AttachFace.FLOOR).setValue(FACING, ctx.getHorizontalDirection());
        if (d == Direction.DOWN) return defaultBlockState().setValue(FACE, AttachFace.CEILING).setValue(FACING, ctx.getHorizontalDirection());
        return defaultBlockState().setValue(FACE, AttachFace.WALL).setValue(FACING, d);
    }
    /** The side of the lever that touches its support. */
    public static Direction getConnectedDirection(BlockState s) {
        return switch (s.getValue(FACE)) {
            case CEILING -> Direction.DOWN;
            case FLOOR -> Direction.UP;
            case WALL -> s.getValue(FACING);
        };
    }
    /**
     * Always the floor-lever box, whatever FACE and FACING say; vanilla picks a different box for
     * each attachment and facing.
     */
    @Override protected VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) { return box(5, 0, 5, 11, 6, 11); }
    @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide) return InteractionResult.SUCCESS;
        BlockState s = state.cycle(POWERED);
        level.setBlock(pos, s, 3);
        updateNeighbours(s, level, pos);
        return InteractionResult.CONSUME;
    }
    private void updateNeighbours(BlockState s, Level level, BlockPos pos) {
        level.updateNeighborsAt(pos, this);
        level.updateNeighborsAt(pos.relative(getConnectedDirection(s).getOpposite()), this);
    }
    @Override protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState ns, boolean moving) {
        if (!moving && !state.is(ns.getBlock()) && state.getValue(POWERED)) updateNeighbours(state, level, pos);
        super.onRemove(state, level, pos, ns, moving);
    }
    @Override protected boolean isSignalSource(BlockState s) { return true; }
    @Override protected int getSignal(BlockState s, BlockGetter l, BlockPos p, Direction d) { return s.getValue(POWERED) ? 15 : 0; }
    @Override protected int getDirectSignal(BlockState s, BlockGetter l, BlockPos p, Direction d) {
        return s.getValue(POWERED) && getConnectedDirection(s) == d ? 15 : 0;
    }
}
