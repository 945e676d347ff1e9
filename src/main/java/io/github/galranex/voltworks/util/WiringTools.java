package io.github.galranex.voltworks.util;

import com.george_vi.electroenergetics.content.wire_spool.EmptySpoolItem;
import com.george_vi.electroenergetics.content.wire_spool.HangingWireSpoolItem;
import com.george_vi.electroenergetics.content.wire_spool.WireSpoolItem;
import com.simibubi.create.content.equipment.wrench.WrenchItem;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Classification helper for items that act as wiring tools (wrenches, wire spools, and empty spools).
 */
public class WiringTools {

    /**
     * True when the stack's item is a Create wrench or one of the three spool item kinds. Matching
     * is by class, so subclasses of these items also count.
     */
    public static boolean isWiringTool(ItemStack stack) {
        Item item = stack.getItem();
        return item instanceof WrenchItem || item instanceof WireSpoolItem || item instanceof HangingWireSpoolItem || item instanceof EmptySpoolItem;
    }
}
