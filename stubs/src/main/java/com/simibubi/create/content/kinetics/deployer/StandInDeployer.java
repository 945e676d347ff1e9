// Stand-in only (no host counterpart): a deployer's recipe step, for runs and tests of the host stand-in.
package com.simibubi.create.content.kinetics.deployer;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.wrapper.RecipeWrapper;

/** What a deployer does when it pushes its held item onto an item: no deployer block is built here. */
public final class StandInDeployer {
    private StandInDeployer() {}

    /**
     * Posts {@link DeployerRecipeSearchEvent} for {@code held} over {@code target} (the deployer stands at
     * {@code deployer}), and applies the recipe chosen: one {@code target} is used up, and one {@code held} unless the
     * recipe keeps it. Returns the results, or an empty list when no recipe applies (nothing is used up then).
     */
    public static List<ItemStack> apply(BlockEntity deployer, ItemStack held, ItemStack target) {
        Level level = deployer.getLevel();
        ItemStackHandler items = new ItemStackHandler(2);
        items.setStackInSlot(0, target.copy());
        items.setStackInSlot(1, held.copy());
        RecipeWrapper inventory = new RecipeWrapper(items);
        DeployerRecipeSearchEvent event = new DeployerRecipeSearchEvent(deployer, inventory);
        NeoForge.EVENT_BUS.post(event);
        RecipeHolder<?> holder = event.getRecipe();
        if (holder == null || !(holder.value() instanceof DeployerApplicationRecipe recipe) || !recipe.matches(inventory, level))
            return List.of();
        List<ItemStack> results = recipe.rollResults(level.getRandom());
        target.shrink(1);
        if (!recipe.shouldKeepHeldItem()) held.shrink(1);
        return results;
    }
}
