// Stand-in for Create's ProcessingOutput (host stand-in, written from the mod's calls).
package com.simibubi.create.content.processing.recipe;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

/** One recipe result with the chance it is given. */
public class ProcessingOutput {
    private final ItemStack stack;
    private final float chance;

    public ProcessingOutput(ItemStack stack, float chance) {
        this.stack = stack;
        this.chance = chance;
    }

    public ItemStack getStack() { return stack; }

    /** A copy of the stack, or an empty stack when the chance roll fails. */
    public ItemStack rollOutput(RandomSource random) {
        if (chance < 1 && random.nextFloat() >= chance) return ItemStack.EMPTY;
        return stack.copy();
    }
}
