// Stand-in for catnip's IPlacementHelper (host stand-in, written from the mod's calls).
package net.createmod.catnip.placement;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Catnip's helper also has defaults for showing a placement preview. This stub has none.
 */
public interface IPlacementHelper {
    Predicate<ItemStack> getItemPredicate();

    Predicate<BlockState> getStatePredicate();

    PlacementOffset getOffset(Player player, Level world, BlockState state, BlockPos pos, BlockHitResult ray);

    default boolean matchesItem(ItemStack item) { return getItemPredicate().test(item); }

    /** Directions off {@code axis} that pass {@code include}, nearest to {@code hit} first. */
    static List<Direction> orderedByDistanceExceptAxis(BlockPos pos, Vec3 hit, Direction.Axis axis, Predicate<Direction> include) {
        return orderedByDistance(pos, hit, d -> d.getAxis() != axis && include.test(d));
    }

    static List<Direction> orderedByDistance(BlockPos pos, Vec3 hit, Predicate<Direction> include) {
        Vec3 centre = Vec3.atCenterOf(pos);
        Vec3 rel = hit.subtract(centre);
        return Arrays.stream(Direction.values())
                .filter(include)
                .sorted(Comparator.comparingDouble(d -> rel.distanceToSqr(Vec3.atLowerCornerOf(d.getNormal()))))
                .toList();
    }
}
