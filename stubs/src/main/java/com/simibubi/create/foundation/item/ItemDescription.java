// Stand-in for Create's ItemDescription (host stand-in, written from the mod's calls).
package com.simibubi.create.foundation.item;

import java.util.List;

import net.createmod.catnip.lang.FontHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemDescription {
    /** Adds the item's summary line ({@code <description id>.tooltip.summary}) in the palette's colour. */
    public static class Modifier implements TooltipModifier {
        protected final Item item;
        protected final FontHelper.Palette palette;

        public Modifier(Item item, FontHelper.Palette palette) {
            this.item = item;
            this.palette = palette;
        }

        @Override
        public void modify(ItemStack stack, List<Component> tooltip) {
            tooltip.add(Component.translatable(item.getDescriptionId() + ".tooltip.summary").withStyle(palette.primary()));
        }
    }
}
