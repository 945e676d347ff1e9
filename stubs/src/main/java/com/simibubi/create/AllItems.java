// Stand-in for Create's AllItems (host stand-in, written from the mod's calls).
package com.simibubi.create;

import com.simibubi.create.content.equipment.goggles.GogglesItem;
import com.simibubi.create.content.equipment.wrench.WrenchItem;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class AllItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(Create.ID);

    public static final DeferredItem<WrenchItem> WRENCH = ITEMS.register("wrench",
            () -> new WrenchItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<GogglesItem> GOGGLES = ITEMS.register("goggles",
            () -> new GogglesItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<BlockItem> SHAFT = ITEMS.register("shaft",
            () -> new BlockItem(AllBlocks.SHAFT.get(), new Item.Properties()));
}
