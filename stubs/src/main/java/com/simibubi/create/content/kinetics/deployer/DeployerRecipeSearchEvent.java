// Stand-in for Create's DeployerRecipeSearchEvent (host stand-in, written from the mod's calls).
package com.simibubi.create.content.kinetics.deployer;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.items.wrapper.RecipeWrapper;

/**
 * Posted on the game bus when a deployer looks for a recipe: slot 0 of the inventory is the item below it, slot 1
 * the item it holds. Listeners offer recipes with a priority; the highest priority wins.
 */
public class DeployerRecipeSearchEvent extends Event {
    private final BlockEntity blockEntity;
    private final RecipeWrapper inventory;
    private RecipeHolder<? extends Recipe<?>> recipe;
    private int maxPriority;

    public DeployerRecipeSearchEvent(BlockEntity blockEntity, RecipeWrapper inventory) {
        this.blockEntity = blockEntity;
        this.inventory = inventory;
    }

    public BlockEntity getBlockEntity() { return blockEntity; }

    public RecipeWrapper getInventory() { return inventory; }

    public RecipeHolder<? extends Recipe<?>> getRecipe() { return recipe; }

    public boolean shouldAddRecipeWithPriority(int priority) {
        return priority > maxPriority || recipe == null;
    }

    public void addRecipe(Supplier<Optional<RecipeHolder<? extends Recipe<?>>>> recipeSupplier, int priority) {
        if (!shouldAddRecipeWithPriority(priority)) return;
        recipeSupplier.get().ifPresent(r -> {
            recipe = r;
            maxPriority = priority;
        });
    }
}
