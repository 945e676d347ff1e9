// Stand-in for Create's DeployerApplicationRecipe (host stand-in, written from the mod's calls).
package com.simibubi.create.content.kinetics.deployer;

import java.util.ArrayList;
import java.util.List;

import com.simibubi.create.content.processing.recipe.ProcessingOutput;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.wrapper.RecipeWrapper;

/** A deployer applying its held item (slot 1) to the item below it (slot 0). */
public class DeployerApplicationRecipe implements Recipe<RecipeWrapper> {
    protected final ItemApplicationRecipeParams params;

    public DeployerApplicationRecipe(ItemApplicationRecipeParams params) {
        this.params = params;
    }

    public Ingredient getProcessedItem() { return params.ingredients.get(0); }

    public Ingredient getRequiredHeldItem() { return params.ingredients.get(1); }

    public boolean shouldKeepHeldItem() { return params.keepHeldItem; }

    public List<ProcessingOutput> getRollableResults() { return params.results; }

    public List<ItemStack> rollResults(RandomSource random) {
        return rollResults(getRollableResults(), random);
    }

    public List<ItemStack> rollResults(List<ProcessingOutput> outputs, RandomSource random) {
        List<ItemStack> out = new ArrayList<>();
        for (ProcessingOutput o : outputs) {
            ItemStack s = o.rollOutput(random);
            if (!s.isEmpty()) out.add(s);
        }
        return out;
    }

    @Override
    public boolean matches(RecipeWrapper inv, Level level) {
        if (params.ingredients.size() < 2) return false;
        return getProcessedItem().test(inv.getItem(0)) && getRequiredHeldItem().test(inv.getItem(1));
    }

    @Override
    public ItemStack assemble(RecipeWrapper inv, HolderLookup.Provider registries) {
        return getResultItem(registries).copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) { return true; }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return params.results.isEmpty() ? ItemStack.EMPTY : params.results.get(0).getStack();
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        NonNullList<Ingredient> list = NonNullList.create();
        list.addAll(params.ingredients);
        return list;
    }

    /**
     * Returns null in this stub, where Create's recipe returns the serializer it was registered
     * with.
     */
    @Override
    public RecipeSerializer<?> getSerializer() { return null; }

    /**
     * Returns null in this stub, where Create's recipe returns its registered deployer application
     * recipe type.
     */
    @Override
    public RecipeType<?> getType() { return null; }
}
