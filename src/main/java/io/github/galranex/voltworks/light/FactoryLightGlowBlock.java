/*
 * Fills the column of air below a factory light lamp with invisible, shapeless glow blocks that
 * carry the lamp's POWER value, the same property FactoryLightBlock uses. project walks down from
 * the lamp for the configured range: it places glow into air, updates the power of glow already
 * there, or turns glow to air when power is zero or less. It stops at the first block that is
 * neither air nor glow and clears the glow left under that block. A glow block that gets a random
 * tick removes itself unless lit finds a powered lamp above it through an unbroken run of glow.
 */
package io.github.galranex.voltworks.light;

import io.github.galranex.voltworks.VoltworksConfig;
import io.github.galranex.voltworks.registry.VoltworksBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class FactoryLightGlowBlock extends Block {
    public FactoryLightGlowBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Power 1 is only the default; project always places glow with the lamp's own power.
        registerDefaultState(defaultBlockState().setValue(FactoryLightBlock.POWER, 1));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FactoryLightBlock.POWER);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // Glow is never drawn.
        return RenderShape.INVISIBLE;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // An empty shape gives nothing to select, and by default no collision either.
        return Shapes.empty();
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // This is the cleanup path for glow whose lamp is gone, is unpowered, or is cut off by
        // some other block.
        if (!lit(level, pos)) level.removeBlock(pos, false);
    }

    /**
     * Example: range 8, lamp at y=64. The loop checks y=63 down to 56. If stone sits at y=60
     * (i=3), clearBelow is called with 8-3-1=4 and removes any glow still at y=59..56.
     */
    public static void project(Level level, BlockPos lamp, int power) {
        int range = VoltworksConfig.factoryLightRange();
        BlockPos.MutableBlockPos p = lamp.mutable();
        for (int i = 0; i < range; i++) {
            p.move(Direction.DOWN);
            // The walk ends at the bottom of the build height and leaves the rest of the column
            // alone.
            if (level.isOutsideBuildHeight(p)) return;
            BlockState s = level.getBlockState(p);
            if (s.getBlock() instanceof FactoryLightGlowBlock) {
                // Power zero or less removes the glow. A block already at the right power is not
                // rewritten, which avoids needless updates.
                if (power <= 0) level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
                else if (s.getValue(FactoryLightBlock.POWER) != power) level.setBlock(p, s.setValue(FactoryLightBlock.POWER, power), Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
            } else {
                // Only air is ever replaced with glow.
                if (power > 0 && s.isAir()) level.setBlock(p, VoltworksBlocks.FACTORY_LIGHT_GLOW.get().defaultBlockState().setValue(FactoryLightBlock.POWER, power), Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
                else {
                    // If the blocker is another lamp, nothing below it is cleared.
                    if (!(s.getBlock() instanceof FactoryLightBlock)) clearBelow(level, p, range - i - 1);
                    return;
                }
            }
        }
    }

    /**
     * Removes only a consecutive run of glow. count is what is left of the lamp's range, so the
     * full scan never goes past the range.
     */
    private static void clearBelow(Level level, BlockPos from, int count) {
        BlockPos.MutableBlockPos p = from.mutable();
        for (int i = 0; i < count; i++) {
            p.move(Direction.DOWN);
            if (level.isOutsideBuildHeight(p) || !(level.getBlockState(p).getBlock() instanceof FactoryLightGlowBlock)) return;
            level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
        }
    }

    // Walks up through glow blocks until the lamp feeding them is found.
    private static boolean lit(Level level, BlockPos pos) {
        // Example: lamp at y=64, range 8, lowest glow at y=56. The upward scan checks 57 to 64 and
        // finds the lamp at i=7.
        int range = VoltworksConfig.factoryLightRange();
        BlockPos.MutableBlockPos p = pos.mutable();
        for (int i = 0; i < range; i++) {
            p.move(Direction.UP);
            BlockState s = level.getBlockState(p);
            // A lamp that is found but has power 0 counts as unlit.
            if (s.getBlock() instanceof FactoryLightBlock) return s.getValue(FactoryLightBlock.POWER) > 0;
            // Any other block breaks the column, so the glow counts as unlit.
            if (!(s.getBlock() instanceof FactoryLightGlowBlock)) return false;
        }
        return false;
    }
}
