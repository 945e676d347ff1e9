// Stand-in for Minecraft's CraftingRecipe (host stand-in, written from the mod's calls).
package net.minecraft.world.item.crafting;

public interface CraftingRecipe extends Recipe<CraftingInput> {
    CraftingBookCategory category();
    @Override default RecipeType<?> getType() { return RecipeType.CRAFTING; }
}
