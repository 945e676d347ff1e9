/*
 * Recolours a board through crafting. find scans the grid once and accepts only board and dye
 * stacks, handing back the pair. matches only checks that a pair was found, and assemble finds it
 * again to paint a one-item copy of the board in the dye's colour. Any grid with room for two
 * stacks is allowed.
 */
package io.github.galranex.voltworks.board;

import io.github.galranex.voltworks.registry.VoltworksItems;
import io.github.galranex.voltworks.registry.VoltworksRecipes;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * One board item plus one dye with a {@link BoardColor} counterpart gives that board in the new
 * colour; everything else on the board (its schematic) is kept.
 */
public class BoardDyeRecipe extends CustomRecipe {
    public BoardDyeRecipe(CraftingBookCategory category) {
        super(category);
    }

    /** {board, dye} when the grid holds exactly one board and one usable dye, else null. */
    private static ItemStack @Nullable [] find(CraftingInput input) {
        // Empty stacks stand for "not seen yet". A second board, a second dye or any other item
        // ends the scan with null: board + red dye + blue dye fails at the blue dye.
        ItemStack board = ItemStack.EMPTY;
        ItemStack dye = ItemStack.EMPTY;
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty())
                continue;
            if (stack.is(VoltworksItems.BOARD_ITEM.get())) {
                if (!board.isEmpty())
                    return null;
                board = stack;
            } else if (BoardColor.ofDye(stack) != null) {
                if (!dye.isEmpty())
                    return null;
                dye = stack;
            } else {
                return null;
            }
        }
        // A grid holding only a board, or only a dye, also gives null.
        return board.isEmpty() || dye.isEmpty() ? null : new ItemStack[]{board, dye};
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return find(input) != null;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        ItemStack[] found = find(input);
        // assemble checks the grid again instead of relying on matches having run first, so a grid
        // that no longer fits yields an empty result.
        if (found == null)
            return ItemStack.EMPTY;
        // copyWithCount(1) gives exactly one board even when the input slot holds a stack. ofDye
        // cannot return null here, because find only accepted dyes it maps to a colour.
        return BoardColor.paint(found[0].copyWithCount(1), BoardColor.ofDye(found[1]));
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Two slots are enough: a 1×2 or 2×1 grid passes, and 1×1 fails.
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return VoltworksRecipes.BOARD_DYEING.get();
    }
}
