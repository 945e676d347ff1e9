package io.github.galranex.voltworks.battery;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;

/** Item form, whose bar and tooltip mirror the block entity's stored energy. */
public class BatteryItem extends BlockItem {
    public BatteryItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // The percentage is relative to a single cell's CAPACITY.
        var e = BatteryBlock.storedEnergy(stack);
        // joules shown as W·h, same convention as the BE goggle line
        tooltip.add(Component.translatable("voltworks.battery.tooltip.charge",
                String.format(Locale.ROOT, "%.0f", e / BatterySpec.CAPACITY * 100),
                BatteryBlockEntity.fmt(e / 3600.0), BatteryBlockEntity.fmt(BatterySpec.CAPACITY / 3600.0))
                .withStyle(ChatFormatting.GRAY));
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // Within 1 J of full the bar is hidden, so a nearly full item shows no sliver.
        return BatteryBlock.storedEnergy(stack) < BatterySpec.CAPACITY - 1;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // 13 pixels when full; half charge gives round(6.5) = 7.
        return Math.round(13.0F * (float)(BatteryBlock.storedEnergy(stack) / BatterySpec.CAPACITY));
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return 0x5FD35A;
    }
}
