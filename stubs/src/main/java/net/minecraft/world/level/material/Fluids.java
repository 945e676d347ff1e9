// Stand-in for Minecraft's Fluids: empty and still water (host stand-in, written from the mod's calls).
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Only empty and water are registered here, while Minecraft's Fluids also holds lava and flowing
 * lava.
 */
public class Fluids {
    public static final Fluid EMPTY = Registry.register(BuiltInRegistries.FLUID, "empty", new Fluid() {
        @Override public boolean isEmpty() { return true; }
    });
    public static final FlowingFluid FLOWING_WATER = Registry.register(BuiltInRegistries.FLUID, "flowing_water", new Water(false));
    public static final FlowingFluid WATER = Registry.register(BuiltInRegistries.FLUID, "water", new Water(true));

    static class Water extends FlowingFluid {
        private final boolean source;
        Water(boolean source) { this.source = source; }
        @Override protected void createFluidStateDefinition(net.minecraft.world.level.block.state.StateDefinition.Builder<Fluid, FluidState> b) {
            super.createFluidStateDefinition(b);
            if (!source) b.add(LEVEL);
        }
        @Override public Fluid getFlowing() { return FLOWING_WATER; }
        @Override public Fluid getSource() { return WATER; }
        @Override public boolean isSource(FluidState s) { return source; }
        @Override public Item getBucket() { return Items.WATER_BUCKET; }
        @Override public boolean isSame(Fluid f) { return f == WATER || f == FLOWING_WATER; }
        @Override protected BlockState createLegacyBlock(FluidState s) { return Blocks.WATER.defaultBlockState().setValue(LiquidBlock.LEVEL, getLegacyLevel(s)); }
    }
}
