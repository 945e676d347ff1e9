// Stand-in for Minecraft's RecipeManager: reads data/<ns>/recipe/*.json whose serializer builds from the crafting category (host stand-in, written from the mod's calls).
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.DataFiles;

public class RecipeManager {
    private List<RecipeHolder<?>> recipes;

    private List<RecipeHolder<?>> recipes() {
        if (recipes == null) {
            recipes = new ArrayList<>();
            DataFiles.readJson("recipe").forEach((id, json) -> {
                RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse(json.get("type").getAsString()));
                // Only recipes with a SimpleCraftingRecipeSerializer are built; other types such
                // as shaped or shapeless crafting are skipped, whereas the game decodes every
                // recipe type through its serializer's codec.
                if (!(serializer instanceof SimpleCraftingRecipeSerializer<?> simple)) return;
                String category = json.has("category") ? json.get("category").getAsString() : "misc";
                recipes.add(new RecipeHolder<>(id, simple.create(CraftingBookCategory.valueOf(category.toUpperCase(Locale.ROOT)))));
            });
        }
        return recipes;
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        for (RecipeHolder<?> holder : recipes())
            if (holder.value().getType() == type && ((T) holder.value()).matches(input, level))
                return Optional.of((RecipeHolder<T>) holder);
        return Optional.empty();
    }
}
