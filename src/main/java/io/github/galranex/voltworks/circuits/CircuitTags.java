/*
 * Item tag keys in the mod's own namespace; which items belong to each tag is defined by data
 * files, not by this code, so checks against these keys depend on that data.
 */
package io.github.galranex.voltworks.circuits;

import io.github.galranex.voltworks.Voltworks;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public class CircuitTags {
    // items that can hold a circuit schematic
    public static final TagKey<Item> CIRCUIT_SCHEMATIC_HOLDER = TagKey.create(Registries.ITEM, Voltworks.asResource("circuit_schematic_holder"));

    public static final TagKey<Item> CIRCUIT_COMPONENT = TagKey.create(Registries.ITEM, Voltworks.asResource("circuit_component"));
}
