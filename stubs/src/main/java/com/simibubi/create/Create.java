// Stand-in for Create's mod entry (host stand-in, written from the mod's calls).
package com.simibubi.create;

import com.simibubi.create.api.registry.CreateBuiltInRegistries;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.NewRegistryEvent;

/** The host mod: its registry, blocks, items, block entity types, entity types and contraption types. */
public class Create {
    public static final String ID = "create";

    public Create(IEventBus modBus) {
        CreateBuiltInRegistries.init();
        modBus.addListener((NewRegistryEvent e) -> e.register(CreateBuiltInRegistries.CONTRAPTION_TYPE));
        AllBlocks.BLOCKS.register(modBus);
        AllItems.ITEMS.register(modBus);
        AllBlockEntityTypes.BLOCK_ENTITY_TYPES.register(modBus);
        AllEntityTypes.ENTITY_TYPES.register(modBus);
        AllContraptionTypes.CONTRAPTION_TYPES.register(modBus);
    }

    public static ResourceLocation asResource(String path) {
        return ResourceLocation.fromNamespaceAndPath(ID, path);
    }
}
