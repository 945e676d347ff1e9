/*
 * A JEI category base for a text-only page with no slots and no icon, drawn in a fixed 160 by 80
 * area. Its translation key comes from the recipe type's id path. The title uses that key, and the
 * body uses the key plus ".description".
 */
package io.github.galranex.voltworks.compat.jei;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/** A single information page: its title and text from {@code voltworks.jei.<name>}, no slots. */
abstract class InfoPageCategory implements IRecipeCategory<Object> {
    private final RecipeType<Object> type;
    private final String key;

    InfoPageCategory(RecipeType<Object> type) {
        this.type = type;
        // Only the path of the id is used, and the namespace is dropped; for example, the id
        // voltworks:circuit_design gives "voltworks.jei.circuit_design" and
        // "voltworks.jei.circuit_design.description".
        this.key = "voltworks.jei." + type.getUid().getPath();
    }

    @Override
    public RecipeType<Object> getRecipeType() {
        return type;
    }

    @Override
    public Component getTitle() {
        return Component.translatable(key);
    }

    @Override
    public int getWidth() {
        return 160;
    }

    @Override
    public int getHeight() {
        return 80;
    }

    @Override
    public @Nullable IDrawable getIcon() {
        return null;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, Object recipe) {
        // The page shows text only.
    }

    @Override
    public void draw(Object recipe, GuiGraphics graphics, double mouseX, double mouseY) {
        // drawString writes one unwrapped line at the page's top-left corner, in dark grey with no
        // shadow.
        graphics.drawString(Minecraft.getInstance().font, Component.translatable(key + ".description"), 0, 0, 0x404040, false);
    }
}
