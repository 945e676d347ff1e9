// Stand-in for Minecraft's Ingredient (host stand-in, written from the mod's calls).
package net.minecraft.world.item.crafting;

import java.util.Arrays;
import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(new ItemStack[0], null);
    private final ItemStack[] items;
    private final TagKey<Item> tag;

    private Ingredient(ItemStack[] items, TagKey<Item> tag) { this.items = items; this.tag = tag; }
    public static Ingredient of() { return EMPTY; }
    /**
     * Both this and the ItemStack form keep empty stacks, unlike Minecraft, which filters them
     * out, so an ingredient made only of air is not isEmpty() here.
     */
    public static Ingredient of(ItemLike... items) { return new Ingredient(Arrays.stream(items).map(ItemStack::new).toArray(ItemStack[]::new), null); }
    public static Ingredient of(ItemStack... stacks) { return new Ingredient(stacks.clone(), null); }
    public static Ingredient of(TagKey<Item> tag) { return new Ingredient(null, tag); }

    public ItemStack[] getItems() {
        if (items != null) return items;
        java.util.List<ItemStack> l = new java.util.ArrayList<>();
        for (Holder<Item> h : BuiltInRegistries.ITEM.getTagOrEmpty(tag)) l.add(new ItemStack(h.value()));
        return l.toArray(ItemStack[]::new);
    }
    @Override public boolean test(ItemStack stack) {
        if (stack == null) return false;
        if (tag != null) return stack.is(tag);
        if (items.length == 0) return stack.isEmpty();
        for (ItemStack s : items) if (s.is(stack.getItem())) return true;
        return false;
    }
    public boolean isEmpty() { return tag == null && items.length == 0; }
}
