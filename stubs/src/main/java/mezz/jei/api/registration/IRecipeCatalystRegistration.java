// Stand-in for JEI's IRecipeCatalystRegistration (host stand-in, written from the mod's calls).
package mezz.jei.api.registration;

import mezz.jei.api.recipe.RecipeType;

import net.minecraft.world.level.ItemLike;

public interface IRecipeCatalystRegistration {
    void addRecipeCatalyst(ItemLike catalyst, RecipeType<?>... recipeTypes);
}
