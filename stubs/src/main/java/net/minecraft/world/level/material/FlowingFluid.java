// Stand-in for Minecraft's FlowingFluid; no spreading (host stand-in, written from the mod's calls).
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public abstract class FlowingFluid extends Fluid {
    public static final BooleanProperty FALLING = BlockStateProperties.FALLING;
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL_FLOWING;

    @Override protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> b) { b.add(FALLING); }
    public abstract Fluid getFlowing();
    public abstract Fluid getSource();
    /**
     * Uses trySetValue, so a missing property is skipped, where the game's setValue call would
     * throw.
     */
    public FluidState getSource(boolean falling) { return getSource().defaultFluidState().trySetValue(FALLING, falling); }
    public FluidState getFlowing(int level, boolean falling) {
        return getFlowing().defaultFluidState().trySetValue(LEVEL, level).trySetValue(FALLING, falling);
    }
    @Override public int getAmount(FluidState state) { return state.isSource() ? 8 : state.getOptionalValue(LEVEL).orElse(8); }
    public static int getLegacyLevel(FluidState state) {
        return state.isSource() ? 0 : 8 - Math.min(state.getAmount(), 8) + (state.getOptionalValue(FALLING).orElse(false) ? 8 : 0);
    }
}
