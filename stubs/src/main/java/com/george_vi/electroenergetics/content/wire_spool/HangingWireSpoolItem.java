// Stand-in for Electro Energetics' HangingWireSpoolItem (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.content.wire_spool;

import net.minecraft.world.item.Item;

/** A spool for hanging decorative wire (no behaviour of its own here). */
public class HangingWireSpoolItem extends Item {
    public HangingWireSpoolItem(Properties properties) {
        super(properties);
    }
}
