// Stand-in for Electro Energetics' EmptySpoolItem (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics.content.wire_spool;

import net.minecraft.world.item.Item;

/** What is left of a used spool; used on a wire it winds the wire back (EmptySpoolWireInteractionBehaviour). */
public class EmptySpoolItem extends Item {
    public EmptySpoolItem(Properties properties) {
        super(properties);
    }
}
