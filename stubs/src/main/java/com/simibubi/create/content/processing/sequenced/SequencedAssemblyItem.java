// Stand-in for Create's SequencedAssemblyItem (host stand-in, written from the mod's calls).
package com.simibubi.create.content.processing.sequenced;

import net.minecraft.world.item.Item;

/** An unfinished item part-way through an assembly sequence. */
public class SequencedAssemblyItem extends Item {
    public SequencedAssemblyItem(Properties properties) {
        super(properties.stacksTo(1));
    }
}
