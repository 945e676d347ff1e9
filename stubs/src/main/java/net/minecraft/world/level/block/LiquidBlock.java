// Stand-in for Minecraft's LiquidBlock: holds a still fluid, no flowing (host stand-in, written from the mod's calls).
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.loot.LootParams;

public class LiquidBlock extends Block {
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL;
    public final FlowingFluid fluid;

    public LiquidBlock(FlowingFluid fluid, Properties p) {
        super(p.noCollission().replaceable().liquid().noLootTable());
        this.fluid = fluid;
    }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) { b.add(LEVEL); }
    @Override protected FluidState getFluidState(BlockState state) {
        int l = state.getValue(LEVEL);
        // LEVEL 8 or more maps to getFlowing(1, false) here through min(l, 7), while vanilla gives
        // a falling level-8 fluid, getFlowing(8, true).
        return l == 0 ? fluid.getSource(false) : fluid.getFlowing(8 - Math.min(l, 7), false);
    }
    @Override protected VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) { return Shapes.empty(); }
    @Override protected RenderShape getRenderShape(BlockState state) { return RenderShape.INVISIBLE; }
    @Override protected List<ItemStack> getDrops(BlockState state, LootParams.Builder p) { return new java.util.ArrayList<>(); }
}
