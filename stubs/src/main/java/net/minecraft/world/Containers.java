// Stand-in for Minecraft's Containers (drops) (host stand-in, written from the mod's calls).
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class Containers {
    public static void dropContents(Level level, BlockPos pos, Container c) {
        for (int i = 0; i < c.getContainerSize(); i++) dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), c.getItem(i));
    }
    public static void dropContents(Level level, BlockPos pos, NonNullList<ItemStack> items) {
        for (ItemStack s : items) dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), s);
    }
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        if (stack.isEmpty() || level.isClientSide) return;
        // One entity holds the whole stack, with a fixed offset and no motion; the game splits it
        // into random parts with random spread.
        level.addFreshEntity(new ItemEntity(level, x + 0.5, y + 0.5, z + 0.5, stack.copy()));
        stack.setCount(0);
    }
}
