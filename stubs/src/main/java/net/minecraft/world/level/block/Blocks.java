// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and stand-ins name, registered on class init (host stand-in, written from the mod's calls).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Blocks {
    public static final Block AIR = register("air", air());
    public static final Block VOID_AIR = register("void_air", air());
    public static final Block CAVE_AIR = register("cave_air", air());
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block ANDESITE = register("andesite", new Block(Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5F)));
    public static final Block GLASS = register("glass", new Block(Properties.of().strength(0.3F).noOcclusion().isRedstoneConductor((s, l, p) -> false)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    /**
     * A plain Block here, so using it opens no crafting menu, unlike vanilla's CraftingTableBlock,
     * whose use opens the crafting screen.
     */
    public static final Block CRAFTING_TABLE = register("crafting_table", new Block(Properties.of().strength(2.5F).sound(SoundType.WOOD)));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Properties.of().strength(100.0F)));
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block(Properties.of().strength(5.0F, 6.0F).isRedstoneConductor((s, l, p) -> false)) {
        @Override protected boolean isSignalSource(BlockState s) { return true; }
        @Override protected int getSignal(BlockState s, BlockGetter l, BlockPos p, net.minecraft.core.Direction d) { return 15; }
    });
    public static final Block LEVER = register("lever", new LeverBlock(Properties.of().noCollission().strength(0.5F)));

    private static Block air() {
        return new Block(Properties.of().replaceable().noCollission().noLootTable().air()) {
            @Override protected VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) { return Shapes.empty(); }
            @Override protected RenderShape getRenderShape(BlockState s) { return RenderShape.INVISIBLE; }
        };
    }
    private static Block register(String id, Block block) { return Registry.register(BuiltInRegistries.BLOCK, id, block); }
    public static void bootStrap() {}
}
