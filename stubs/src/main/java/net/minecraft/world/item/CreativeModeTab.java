// Stand-in for Minecraft's CreativeModeTab (host stand-in, written from the mod's calls).
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.level.ItemLike;

/**
 * Builds its display list from a generator, and nothing here produces the icon, unlike the game's
 * getIconItem.
 */
public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private List<ItemStack> displayItems = new ArrayList<>();
    private ItemStack icon;

    CreativeModeTab(Builder b) {
        this.displayName = b.displayName;
        this.iconGenerator = b.iconGenerator;
        this.displayItemsGenerator = b.displayItemsGenerator;
    }
    public static Builder builder() { return new Builder(); }
    public Component getDisplayName() { return displayName; }
    public Collection<ItemStack> getDisplayItems() { return displayItems; }
    public boolean contains(ItemStack stack) { return displayItems.stream().anyMatch(s -> ItemStack.isSameItemSameComponents(s, stack)); }

    /** Rebuilds the list; adding the same stack twice throws, as the game does. */
    public void buildContents(ItemDisplayParameters params) {
        List<ItemStack> list = new ArrayList<>();
        // Visibility and feature flags are ignored and stack counts go unchecked, so every stack
        // lands in this one list. The game keeps a separate search list, skips disabled items and
        // rejects counts other than 1.
        Output out = (stack, vis) -> {
            for (ItemStack s : list)
                if (ItemStack.isSameItemSameComponents(s, stack)) throw new IllegalStateException("Accidentally adding the same item stack twice " + stack + " to a Creative Mode Tab: " + displayName.getString());
            list.add(stack);
        };
        displayItemsGenerator.accept(params, out);
        displayItems = list;
    }
    public void buildContents() { buildContents(new ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, false, RegistryAccess.EMPTY)); }

    public record ItemDisplayParameters(FeatureFlagSet enabledFeatures, boolean hasPermissions, HolderLookup.Provider holders) {}

    @FunctionalInterface
    public interface DisplayItemsGenerator { void accept(ItemDisplayParameters params, Output output); }

    public enum TabVisibility { PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY }

    @FunctionalInterface
    public interface Output {
        void accept(ItemStack stack, TabVisibility vis);
        default void accept(ItemStack stack) { accept(stack, TabVisibility.PARENT_AND_SEARCH_TABS); }
        default void accept(ItemLike item, TabVisibility vis) { accept(new ItemStack(item), vis); }
        default void accept(ItemLike item) { accept(new ItemStack(item), TabVisibility.PARENT_AND_SEARCH_TABS); }
        default void acceptAll(Collection<ItemStack> stacks, TabVisibility vis) { stacks.forEach(s -> accept(s, vis)); }
        default void acceptAll(Collection<ItemStack> stacks) { acceptAll(stacks, TabVisibility.PARENT_AND_SEARCH_TABS); }
    }

    public static class Builder {
        Component displayName = Component.empty();
        Supplier<ItemStack> iconGenerator = () -> ItemStack.EMPTY;
        DisplayItemsGenerator displayItemsGenerator = (p, o) -> {};

        public Builder title(Component c) { displayName = c; return this; }
        public Builder icon(Supplier<ItemStack> s) { iconGenerator = s; return this; }
        public Builder displayItems(DisplayItemsGenerator g) { displayItemsGenerator = g; return this; }
        public CreativeModeTab build() { return new CreativeModeTab(this); }
    }
}
