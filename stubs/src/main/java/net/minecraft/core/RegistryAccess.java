// Stand-in for Minecraft's RegistryAccess (host stand-in, written from the mod's calls).
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/** All registries of the running host; backed by the root registry. */
public interface RegistryAccess extends HolderLookup.Provider {
    /** The one instance the stand-in uses (levels, buffers, tests). */
    RegistryAccess.Frozen EMPTY = new Frozen();

    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    class Frozen implements RegistryAccess {
        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            return Optional.ofNullable((Registry<E>) BuiltInRegistries.REGISTRY.get(key.location()));
        }

        @Override
        public <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
            return this.<T>registry(key).map(Registry::asLookup);
        }
    }
}
