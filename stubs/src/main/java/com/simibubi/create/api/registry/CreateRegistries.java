// Stand-in for Create's CreateRegistries (host stand-in, written from the mod's calls).
package com.simibubi.create.api.registry;

import com.simibubi.create.api.contraption.ContraptionType;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Keys of the registries the host adds. */
public class CreateRegistries {
    public static final ResourceKey<Registry<ContraptionType>> CONTRAPTION_TYPE =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("create", "contraption_type"));
}
