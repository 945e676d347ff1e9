package io.github.galranex.voltworks.mixin.client;

import io.github.galranex.voltworks.client.tab.CreativeTabSectionsClient;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin for {@code CreativeModeInventoryScreen.ItemPickerMenu} that calls
 * {@code CreativeTabSectionsClient.layout} at the start of {@code scrollTo}.
 *
 * <p><b>pairs-with:</b>
 * <ul>
 *   <li>{@link io.github.galranex.voltworks.mixin.client.CreativeScreenSectionsMixin} – draws
 *       the banners.</li>
 *   <li>{@link io.github.galranex.voltworks.mixin.client.CreativeScreenSelectedTabAccessor} –
 *       provides the current tab.</li>
 * </ul>
 */
@Mixin(targets = "net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen$ItemPickerMenu")
public abstract class ItemPickerMenuSectionsMixin {

    /** The menu's item list, laid out into sections while our tab is selected. */
    @Shadow @Final public NonNullList<ItemStack> items;

    /**
     * Runs the section-layout pass before the scroll is applied, only on the Voltworks tab.
     *
     * @param pos the scroll offset passed to {@code scrollTo} (unused)
     * @param ci  Mixin callback info
     */
    @Inject(method = "scrollTo", at = @At("HEAD"))
    private void voltworks$layoutSections(float pos, CallbackInfo ci) {
        // This runs at HEAD, so the items list is rearranged before scrollTo's own body runs.
        CreativeModeTab tab = CreativeScreenSelectedTabAccessor.voltworks$getSelectedTab();
        // On every other tab the items list is left as the original code filled it.
        if (CreativeTabSectionsClient.isOurTab(tab)) CreativeTabSectionsClient.layout(this.items, tab);
    }
}
