// Stand-in for Minecraft's ItemProperties (host stand-in, written from the mod's calls): a real per-item property table.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemProperties {
    private static final Map<Item, Map<ResourceLocation, ItemPropertyFunction>> PROPERTIES = new ConcurrentHashMap<>();

    public static ItemPropertyFunction register(Item item, ResourceLocation name, ClampedItemPropertyFunction function) {
        PROPERTIES.computeIfAbsent(item, i -> new HashMap<>()).put(name, function);
        return function;
    }

    /**
     * Only per-item entries are looked up; Minecraft's also consults generic properties shared by
     * all items.
     */
    public static ItemPropertyFunction getProperty(ItemStack stack, ResourceLocation name) {
        Map<ResourceLocation, ItemPropertyFunction> map = PROPERTIES.get(stack.getItem());
        return map == null ? null : map.get(name);
    }
}
