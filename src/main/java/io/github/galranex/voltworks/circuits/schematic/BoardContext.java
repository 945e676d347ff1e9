/*
 * Supplies a board's level and block position, plus change hooks that do nothing unless an
 * implementation overrides them.
 */
package io.github.galranex.voltworks.circuits.schematic;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public interface BoardContext {
    @Nullable Level level();

    BlockPos pos();

    default boolean isClient() {
        Level level = level();
        // A null level counts as server side.
        return level != null && level.isClientSide;
    }

    default void propertyChanged(PlacedComponent component, ResourceLocation key){
    }

    default void markChanged() {
    }

    default void redstoneChanged(PlacedComponent component) {
    }

    default Vec3 toWorld(Vec3 local) {
        BlockPos p = pos();
        // Adds the block corner, so local (0.5, 0, 0.5) at (10, 64, -3) gives (10.5, 64, -2.5).
        return local.add(p.getX(), p.getY(), p.getZ());
    }
}
