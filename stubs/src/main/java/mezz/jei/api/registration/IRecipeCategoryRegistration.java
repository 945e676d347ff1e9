// Stand-in for JEI's IRecipeCategoryRegistration (host stand-in, written from the mod's calls).
package mezz.jei.api.registration;

import mezz.jei.api.recipe.category.IRecipeCategory;

public interface IRecipeCategoryRegistration {
    void addRecipeCategories(IRecipeCategory<?>... categories);
}
