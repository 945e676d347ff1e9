// Stand-in for NeoForge's NeoForgeRegistries (host stand-in, written from the mod's calls).
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.fluids.FluidType;

/** The loader's own registries. */
public final class NeoForgeRegistries {
    private NeoForgeRegistries() {
    }

    public static final Registry<FluidType> FLUID_TYPES = new RegistryBuilder<>(Keys.FLUID_TYPES).create();

    public static final class Keys {
        private Keys() {
        }

        public static final ResourceKey<Registry<FluidType>> FLUID_TYPES =
                ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", "fluid_type"));
    }
}
