package io.github.galranex.voltworks.compat.jei;

import io.github.galranex.voltworks.Voltworks;

import mezz.jei.api.recipe.RecipeType;

/** A single information page about deployers: its text, no slots. */
public class CircuitAssemblyCategory extends InfoPageCategory {
    public static final RecipeType<Object> TYPE = new RecipeType<>(Voltworks.asResource("circuit_assembly"), Object.class);

    public CircuitAssemblyCategory() {
        super(TYPE);
    }
}
