// Stand-in for Create's TooltipModifier (host stand-in, written from the mod's calls).
package com.simibubi.create.foundation.item;

import java.util.List;

import com.simibubi.create.api.registry.SimpleRegistry;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Adds lines to an item's tooltip; registered per item. */
public interface TooltipModifier {
    SimpleRegistry<Item, TooltipModifier> REGISTRY = SimpleRegistry.create();

    void modify(ItemStack stack, List<Component> tooltip);
}
