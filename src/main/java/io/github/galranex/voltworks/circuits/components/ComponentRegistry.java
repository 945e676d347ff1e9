package io.github.galranex.voltworks.circuits.components;

import io.github.galranex.voltworks.Voltworks;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.registries.RegistryBuilder;

import org.jetbrains.annotations.Nullable;

/**
 * The registry of circuit components. A component's item is the item registered under the component's own id
 * (see {@link Components}); parts without one, such as connectors and vias, need no item.
 */
public final class ComponentRegistry {
    public static final ResourceKey<Registry<Component>> KEY = ResourceKey.createRegistryKey(Voltworks.asResource("components"));
    public static final Registry<Component> REGISTRY = new RegistryBuilder<>(KEY).create();

    private ComponentRegistry() {
    }

    public static Iterable<Component> entries() {
        return REGISTRY;
    }

    public static ResourceLocation getId(Component component) {
        return REGISTRY.getKey(component);
    }

    public static @Nullable Component get(ResourceLocation id) {
        return REGISTRY.getOptional(id).orElse(null);
    }

    /** The item a component is made from, or null when it has none. */
    public static @Nullable Item getItem(Component component) {
        ResourceLocation id = getId(component);
        if (id == null) return null;
        Item item = BuiltInRegistries.ITEM.getOptional(id).orElse(null);
        return item == Items.AIR ? null : item;
    }

    /** Like {@link #getItem(Component)}, but never null: {@link Items#AIR} when the component has no item. */
    public static Item getItem(Level level, Component component) {
        Item item = getItem(component);
        return item == null ? Items.AIR : item;
    }
}
