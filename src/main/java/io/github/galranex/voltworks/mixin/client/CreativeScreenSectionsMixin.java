package io.github.galranex.voltworks.mixin.client;

import io.github.galranex.voltworks.client.tab.CreativeTabSectionsClient;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.CreativeModeTab;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin for {@link CreativeModeInventoryScreen} that draws section banner labels
 * on the Voltworks creative tab.
 *
 * <p>Injects at the {@code TAIL} of {@code renderBg} to draw banner labels in screen space,
 * after the normal background pass.
 *
 * <p><b>pairs-with:</b>
 * <ul>
 *   <li>{@link io.github.galranex.voltworks.mixin.client.ItemPickerMenuSectionsMixin} —
 *       calls {@code CreativeTabSectionsClient.layout} on scroll.</li>
 *   <li>{@link io.github.galranex.voltworks.mixin.client.CreativeScreenSelectedTabAccessor} —
 *       reads the selected tab.</li>
 *   <li>{@code CreativeTabSectionsClient} — owns all layout and draw logic.</li>
 * </ul>
 */
@Mixin(CreativeModeInventoryScreen.class)
public abstract class CreativeScreenSectionsMixin extends
        EffectRenderingInventoryScreen<CreativeModeInventoryScreen.ItemPickerMenu> {

    /** Current scroll offset of the creative menu, used to determine the top visible row. */
    @Shadow
    private float scrollOffs;

    /**
     * Constructor required so this class compiles while extending
     * {@link EffectRenderingInventoryScreen}; Mixin never runs it.
     *
     * @param menu       the item picker menu
     * @param inv        the player inventory
     * @param title      the screen title
     */
    private CreativeScreenSectionsMixin(CreativeModeInventoryScreen.ItemPickerMenu menu,
                                         Inventory inv,
                                         Component title) {
        super(menu, inv, title);
    }

    /**
     * Draws section banner labels at the {@code TAIL} of {@code renderBg}.
     *
     * <p>The draw uses coordinates relative to {@code leftPos} / {@code topPos}.
     *
     * <p>On every call this method also updates the view state in
     * {@code CreativeTabSectionsClient} via {@link CreativeTabSectionsClient#setView}: {@code true}
     * with the top visible row when our tab is selected, and {@code false} with row 0 otherwise.
     *
     * @param g        the {@link GuiGraphics} draw context
     * @param partialTick partial tick (unused)
     * @param mouseX   mouse X position in screen pixels
     * @param mouseY   mouse Y position in screen pixels
     * @param ci       Mixin callback info
     */
    @Inject(method = "renderBg", at = @At("TAIL"))
    private void voltworks$renderSectionBanners(GuiGraphics g, float partialTick,
                                                int mouseX, int mouseY, CallbackInfo ci) {
        // selectedTab is static, so it is read through the static accessor, not through this
        // screen.
        CreativeModeTab tab = CreativeScreenSelectedTabAccessor.voltworks$getSelectedTab();
        if (!CreativeTabSectionsClient.isOurTab(tab)) {
            // Every other tab resets the view to row 0. This keeps a row recorded on our tab from
            // staying in effect after the player switches away.
            CreativeTabSectionsClient.setView(false, 0);
            return;
        }
        // The cast works because ItemPickerMenuAccessor is mixed into ItemPickerMenu. The row
        // comes from the same scrollOffs the grid itself uses.
        int row = ((ItemPickerMenuAccessor) this.menu).voltworks$getRowIndexForScroll(this.scrollOffs);
        // The view is set before drawing, so the state and the banners use the same row in this
        // frame.
        CreativeTabSectionsClient.setView(true, row);
        CreativeTabSectionsClient.renderBanners(g, this.leftPos, this.topPos, row, mouseX, mouseY);
    }
}
