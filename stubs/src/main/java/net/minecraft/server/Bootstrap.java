// Stand-in for Minecraft's Bootstrap: registers the vanilla entries this stand-in has (host stand-in, written from the mod's calls).
package net.minecraft.server;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

public class Bootstrap {
    private static volatile boolean isBootstrapped;

    public static synchronized void bootStrap() {
        if (isBootstrapped) return;
        isBootstrapped = true;
        touch(Fluids.EMPTY, Blocks.AIR, Items.AIR, EntityType.PLAYER, RecipeType.CRAFTING);
    }
    private static void touch(Object... o) {}
}
