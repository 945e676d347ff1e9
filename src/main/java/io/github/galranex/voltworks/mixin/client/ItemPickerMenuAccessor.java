package io.github.galranex.voltworks.mixin.client;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Mixin invoker interface that exposes the {@code getRowIndexForScroll} method of
 * {@code CreativeModeInventoryScreen.ItemPickerMenu}.
 *
 * <p>{@link CreativeScreenSectionsMixin} uses it to find out which row is currently at the
 * top of the creative panel, so it can tell {@code CreativeTabSectionsClient} where to anchor
 * the section banners.
 */
@Mixin(targets = "net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen$ItemPickerMenu")
public interface ItemPickerMenuAccessor {

    /**
     * Converts a scroll offset into the index of the top visible row.
     *
     * @param scroll scroll offset
     * @return the index of the top visible row in the item grid
     */
    @Invoker("getRowIndexForScroll")
    int voltworks$getRowIndexForScroll(float scroll);
}
