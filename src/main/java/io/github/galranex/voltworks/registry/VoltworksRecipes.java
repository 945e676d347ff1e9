/*
 * Registers the serializer for the board dyeing crafting recipe, which recipe data refers to by
 * the id voltworks:board_dyeing.
 */
package io.github.galranex.voltworks.registry;

import io.github.galranex.voltworks.board.BoardDyeRecipe;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class VoltworksRecipes {
    private VoltworksRecipes() {}

    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "voltworks");

    /**
     * SimpleCraftingRecipeSerializer stores no ingredients or result itself, so BoardDyeRecipe
     * must work out matching and output in code. The constructor reference builds each recipe
     * instance.
     */
    public static final DeferredHolder<RecipeSerializer<?>, SimpleCraftingRecipeSerializer<BoardDyeRecipe>> BOARD_DYEING =
            RECIPE_SERIALIZERS.register("board_dyeing", () -> new SimpleCraftingRecipeSerializer<>(BoardDyeRecipe::new));

    public static void register(IEventBus bus) {
        RECIPE_SERIALIZERS.register(bus);
    }
}
