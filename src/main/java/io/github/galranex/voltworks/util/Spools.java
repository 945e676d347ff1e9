package io.github.galranex.voltworks.util;

import com.george_vi.electroenergetics.CEEItems;
import com.george_vi.electroenergetics.config.CEEConfigs;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Spool bookkeeping shared by every placement: using up one spool and what a removed wire gives
 * back. Follows the Electro Energetics "alternate wire placement" setting.
 */
public final class Spools {
    private Spools() {}

    /**
     * Uses up one spool from {@code held}: creative players keep it, otherwise it shrinks by one
     * and the empty spool comes back unless alternate placement is on.
     */
    public static void consume(ServerPlayer player, ItemStack held) {
        if (player.isCreative())
            return;
        held.shrink(1);
        if (!CEEConfigs.server().alternateWirePlacement.get())
            player.getInventory().placeItemBackInInventory(CEEItems.EMPTY_SPOOL.asStack());
    }

    /**
     * What one laid spool gives back when its wire is removed: the full spool with alternate
     * placement, otherwise the configured number of single wires.
     */
    public static List<ItemStack> refund(Item wire, Item spool) {
        List<ItemStack> out = new ArrayList<>();
        if (CEEConfigs.server().alternateWirePlacement.get()) {
            out.add(new ItemStack(spool));
        } else {
            int n = CEEConfigs.server().wiresPerSpool.get();
            for (int i = 0; i < n; i++)
                out.add(new ItemStack(wire));
        }
        return out;
    }
}
