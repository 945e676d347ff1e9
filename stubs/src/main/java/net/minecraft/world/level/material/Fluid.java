// Stand-in for Minecraft's Fluid; fluids do not flow here (host stand-in, written from the mod's calls).
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.fluids.FluidType;

public abstract class Fluid {
    protected final StateDefinition<Fluid, FluidState> stateDefinition;
    private FluidState defaultFluidState;

    protected Fluid() {
        StateDefinition.Builder<Fluid, FluidState> b = new StateDefinition.Builder<>(this);
        createFluidStateDefinition(b);
        stateDefinition = b.create(Fluid::defaultFluidState, FluidState::new);
        registerDefaultState(stateDefinition.any());
    }
    protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> b) {}
    protected final void registerDefaultState(FluidState s) { defaultFluidState = s; }
    public final FluidState defaultFluidState() { return defaultFluidState; }
    public StateDefinition<Fluid, FluidState> getStateDefinition() { return stateDefinition; }

    /**
     * Minecraft's Fluid declares getBucket, isSource, getAmount, getHeight, getOwnHeight,
     * getShape, createLegacyBlock and getExplosionResistance abstract, while this stub gives each
     * a fixed default (air, false, zero, amount over nine, 100) that a subclass may keep.
     */
    public Item getBucket() { return Items.AIR; }
    public boolean isSource(FluidState state) { return false; }
    public int getAmount(FluidState state) { return 0; }
    public boolean isEmpty() { return false; }
    public boolean isSame(Fluid f) { return f == this; }
    public boolean is(TagKey<Fluid> tag) { return BuiltInRegistries.FLUID.wrapAsHolder(this).is(tag); }
    protected BlockState createLegacyBlock(FluidState state) { return Blocks.AIR.defaultBlockState(); }
    protected float getExplosionResistance() { return 100.0F; }
    public float getHeight(FluidState state, BlockGetter level, BlockPos pos) { return getOwnHeight(state); }
    public float getOwnHeight(FluidState state) { return state.getAmount() / 9.0F; }
    public VoxelShape getShape(FluidState state, BlockGetter level, BlockPos pos) { return isEmpty() ? Shapes.empty() : Shapes.box(0, 0, 0, 1, getOwnHeight(state), 1); }
    protected void tick(Level level, BlockPos pos, FluidState state) {}
    /** NeoForge's fluid type; null where the stand-in's own fluids have none. */
    public FluidType getFluidType() { return null; }
}
