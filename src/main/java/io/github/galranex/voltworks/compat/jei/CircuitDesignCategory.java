package io.github.galranex.voltworks.compat.jei;

import io.github.galranex.voltworks.Voltworks;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/** A single information page about the design table: its text, no slots. */
public class CircuitDesignCategory implements IRecipeCategory<Object> {
    public static final RecipeType<Object> TYPE = new RecipeType<>(Voltworks.asResource("circuit_design"), Object.class);

    @Override
    public RecipeType<Object> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("voltworks.jei.circuit_design");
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
        graphics.drawString(Minecraft.getInstance().font, Component.translatable("voltworks.jei.circuit_design.description"), 0, 0, 0x404040, false);
    }
}
