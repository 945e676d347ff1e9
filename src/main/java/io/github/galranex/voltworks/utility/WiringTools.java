/*
 * Reports whether an item stack holds a wiring tool: a wrench or one of the three spool item
 * classes.
 */
package io.github.galranex.voltworks.utility;

import com.george_vi.electroenergetics.content.wire_spool.EmptySpoolItem;
import com.george_vi.electroenergetics.content.wire_spool.HangingWireSpoolItem;
import com.george_vi.electroenergetics.content.wire_spool.WireSpoolItem;
import com.simibubi.create.content.equipment.wrench.WrenchItem;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Wiring tools: the wrench and the wire spools. */
public class WiringTools {
    /**
     * The check uses instanceof on the stack's item, so subclasses also count; the stack's count
     * and data are not looked at.
     */
    public static boolean isWiringTool(ItemStack stack) {
        Item item = stack.getItem();

        return item instanceof WrenchItem ||
                item instanceof WireSpoolItem ||
                item instanceof HangingWireSpoolItem ||
                item instanceof EmptySpoolItem;
    }
}
