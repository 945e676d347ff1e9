// Stand-in for Create's ItemApplicationRecipeParams (host stand-in, written from the mod's calls).
package com.simibubi.create.content.kinetics.deployer;

import java.util.ArrayList;
import java.util.List;

import com.simibubi.create.content.processing.recipe.ProcessingOutput;

import net.minecraft.world.item.crafting.Ingredient;

/** Ingredients (the target item, then the held item) and results of an item application recipe. */
public class ItemApplicationRecipeParams {
    protected List<Ingredient> ingredients = new ArrayList<>();
    protected List<ProcessingOutput> results = new ArrayList<>();
    protected boolean keepHeldItem;

    public List<Ingredient> ingredients() { return ingredients; }

    public List<ProcessingOutput> results() { return results; }

    public boolean keepHeldItem() { return keepHeldItem; }
}
