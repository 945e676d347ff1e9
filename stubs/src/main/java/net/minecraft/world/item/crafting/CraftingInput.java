// Stand-in for Minecraft's CraftingInput (host stand-in, written from the mod's calls).
package net.minecraft.world.item.crafting;

import java.util.List;
import net.minecraft.world.item.ItemStack;

public class CraftingInput implements RecipeInput {
    public static final CraftingInput EMPTY = new CraftingInput(0, 0, List.of());
    private final int width, height;
    private final List<ItemStack> items;

    private CraftingInput(int width, int height, List<ItemStack> items) { this.width = width; this.height = height; this.items = items; }
    /**
     * The grid is kept exactly as given, whereas the game's of trims empty outer rows and columns
     * and gives EMPTY for an all-empty grid.
     */
    public static CraftingInput of(int width, int height, List<ItemStack> items) { return new CraftingInput(width, height, List.copyOf(items)); }
    @Override public ItemStack getItem(int i) { return items.get(i); }
    public ItemStack getItem(int x, int y) { return items.get(x + y * width); }
    @Override public int size() { return items.size(); }
    public int width() { return width; }
    public int height() { return height; }
    public List<ItemStack> items() { return items; }
}
