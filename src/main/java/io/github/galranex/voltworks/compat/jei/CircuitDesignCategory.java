package io.github.galranex.voltworks.compat.jei;

import io.github.galranex.voltworks.Voltworks;

import mezz.jei.api.recipe.RecipeType;

/** A single information page about the design table: its text, no slots. */
public class CircuitDesignCategory extends InfoPageCategory {
    public static final RecipeType<Object> TYPE = new RecipeType<>(Voltworks.asResource("circuit_design"), Object.class);

    public CircuitDesignCategory() {
        super(TYPE);
    }
}
