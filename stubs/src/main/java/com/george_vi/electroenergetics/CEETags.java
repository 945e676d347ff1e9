// Stand-in for Electro Energetics' CEETags (host stand-in, written from the mod's calls).
package com.george_vi.electroenergetics;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public final class CEETags {
    /** Items that cut wires (data/electroenergetics/tags/item/wire_cutters.json). */
    public static final TagKey<Item> WIRE_CUTTERS = TagKey.create(Registries.ITEM, ElectroEnergetics.asResource("wire_cutters"));

    private CEETags() {
    }
}
