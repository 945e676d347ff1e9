// Stand-in for NeoForge's DeferredHolder (host stand-in, written from the mod's calls).
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** A named registry entry that is looked up once its registry has it (bound at RegisterEvent). */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private Holder<R> holder;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation valueName) {
        return create(ResourceKey.create(registryKey, valueName));
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) {
        return new DeferredHolder<>(key);
    }

    @SuppressWarnings("unchecked")
    private Holder<R> bind() {
        if (holder == null) {
            Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.get(key.registry());
            // A missing registry just leaves the holder unbound here, so value() throws the
            // unbound-value NullPointerException; NeoForge instead throws IllegalStateException
            // naming the absent registry.
            if (registry != null) holder = registry.getHolder(key).orElse(null);
        }
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        return (T) value();
    }

    @Override
    public R value() {
        Holder<R> h = bind();
        if (h == null) throw new NullPointerException("Trying to access unbound value: " + key);
        return h.value();
    }

    @Override
    public boolean isBound() {
        return bind() != null;
    }

    public ResourceLocation getId() {
        return key.location();
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    @Override
    public boolean is(TagKey<R> tag) {
        Holder<R> h = bind();
        return h != null && h.is(tag);
    }

    @Override
    public boolean equals(Object o) {
        // Only another DeferredHolder with the same key is equal here; NeoForge also counts a
        // vanilla reference Holder with that key as equal.
        return o instanceof DeferredHolder<?, ?> other && other.key == key;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
