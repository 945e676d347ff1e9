// Stand-in for Create's CreateBuiltInRegistries (host stand-in, written from the mod's calls).
package com.simibubi.create.api.registry;

import com.simibubi.create.api.contraption.ContraptionType;

import net.minecraft.core.Registry;
import net.neoforged.neoforge.registries.RegistryBuilder;

/** The registries the host adds, made when this class loads. */
public class CreateBuiltInRegistries {
    public static final Registry<ContraptionType> CONTRAPTION_TYPE =
            new RegistryBuilder<>(CreateRegistries.CONTRAPTION_TYPE).create();

    /** Loads this class, so the registries exist. */
    public static void init() {}
}
