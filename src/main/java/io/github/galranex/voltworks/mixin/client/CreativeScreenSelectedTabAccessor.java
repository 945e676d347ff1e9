package io.github.galranex.voltworks.mixin.client;

import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.world.item.CreativeModeTab;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Mixin accessor interface that exposes the private static {@code selectedTab} field of
 * {@link CreativeModeInventoryScreen} as a callable method.
 *
 * <p><b>pairs-with:</b>
 * <ul>
 *   <li>{@link io.github.galranex.voltworks.mixin.client.ItemPickerMenuSectionsMixin} – reads
 *       the selected tab to decide whether to apply section layout.</li>
 *   <li>{@link io.github.galranex.voltworks.mixin.client.CreativeScreenSectionsMixin} – reads
 *       the selected tab during banner rendering.</li>
 * </ul>
 */
@Mixin(CreativeModeInventoryScreen.class)
public interface CreativeScreenSelectedTabAccessor {

    /**
     * Returns the currently selected creative tab from the private {@code selectedTab} field.
     *
     * <p>The method body is never executed directly – Mixin replaces it with a field read
     * at transform time.
     *
     * @return the {@link CreativeModeTab} currently displayed in the creative screen
     * @throws AssertionError if Mixin did not rewrite this method
     */
    @Accessor("selectedTab")
    static CreativeModeTab voltworks$getSelectedTab() {
        // Java needs a body for a static interface method. The throw is reached only if Mixin did
        // not replace the body with the field read.
        throw new AssertionError();
    }
}
