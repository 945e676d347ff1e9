// Stand-in for NeoForge's RegistryBuilder (host stand-in, written from the mod's calls).
package net.neoforged.neoforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/** Makes a registry that the root registry knows at once (so DeferredRegister.create finds it). */
public class RegistryBuilder<T> {
    private final ResourceKey<? extends Registry<T>> key;

    public RegistryBuilder(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public RegistryBuilder<T> sync(boolean sync) {
        return this;
    }

    @SuppressWarnings("unchecked")
    public Registry<T> create() {
        synchronized (BuiltInRegistries.REGISTRY) {
            Registry<?> existing = BuiltInRegistries.REGISTRY.get(key.location());
            if (existing != null) return (Registry<T>) existing;
            MappedRegistry<T> registry = new MappedRegistry<>(key);
            Registry.register(BuiltInRegistries.REGISTRY, key.location(), registry);
            return registry;
        }
    }
}
