// Stand-in for JEI's IRecipeCategory (host stand-in, written from the mod's calls).
package mezz.jei.api.recipe.category;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.recipe.RecipeType;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public interface IRecipeCategory<T> {
    RecipeType<T> getRecipeType();

    Component getTitle();

    default IDrawable getIcon() { return null; }

    /**
     * JEI takes the default size from the category's background. This stub fixes it at 160 by 60.
     */
    default int getWidth() { return 160; }

    default int getHeight() { return 60; }

    default void setRecipe(IRecipeLayoutBuilder builder, T recipe) {}

    default void draw(T recipe, GuiGraphics graphics, double mouseX, double mouseY) {}
}
