// Stand-in for Minecraft's MappedRegistry (host stand-in, written from the mod's calls).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.neoforged.fml.loading.DataFiles;

/**
 * The registry implementation: entries by id, by value and by number, plus tags read from
 * data/&lt;ns&gt;/tags/&lt;registry path&gt;/&lt;path&gt;.json on the class path the first time a tag is asked.
 * With a default key, get() of a missing id answers the default entry (as blocks and items do).
 */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<T> byNumber = new ArrayList<>();
    private final Map<ResourceLocation, List<String>> tagDefinitions = new HashMap<>();
    private final Map<ResourceLocation, Set<ResourceLocation>> resolvedTags = new HashMap<>();
    private boolean tagsRead;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        ResourceLocation id = entryKey.location();
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        Holder.Reference<T> holder = new Holder.Reference<>(this, entryKey, value);
        byId.put(id, holder);
        byValue.put(value, holder);
        byNumber.add(value);
        return holder;
    }

    @Override
    public T get(ResourceLocation id) {
        Holder.Reference<T> h = id == null ? null : byId.get(id);
        if (h == null && defaultKey != null) h = byId.get(defaultKey);
        return h == null ? null : h.rawValue();
    }

    @Override
    public T get(ResourceKey<T> entryKey) {
        return entryKey == null ? null : get(entryKey.location());
    }

    @Override
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h == null ? defaultKey : h.key().location();
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    @Override
    public boolean containsKey(ResourceKey<T> entryKey) {
        return byId.containsKey(entryKey.location());
    }

    @Override
    public Stream<T> stream() {
        return List.copyOf(byNumber).stream();
    }

    @Override
    public Iterator<T> iterator() {
        return List.copyOf(byNumber).iterator();
    }

    @Override
    public Set<ResourceLocation> keySet() {
        return java.util.Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Map<ResourceKey<T>, T> out = new LinkedHashMap<>();
        byId.values().forEach(h -> out.put(h.key(), h.rawValue()));
        return out.entrySet();
    }

    @Override
    public int size() {
        return byId.size();
    }

    @Override
    public int getId(T value) {
        // A value that was never registered gives -1 even when a default key is set, while
        // Minecraft's defaulted registry answers the default entry's id.
        return byNumber.indexOf(value);
    }

    @Override
    public T byId(int id) {
        // An out-of-range id gives null even with a default key, unlike Minecraft's defaulted
        // registry, which answers the default entry.
        return id >= 0 && id < byNumber.size() ? byNumber.get(id) : null;
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h != null ? h : Holder.direct(value);
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) {
        return Optional.ofNullable(byId.get(entryKey.location()));
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        // The ids come from a HashSet, so holder order is unspecified, while a Minecraft tag keeps
        // the order in which its entries are listed.
        List<Holder<T>> out = new ArrayList<>();
        for (ResourceLocation id : resolveTag(tag.location(), new HashSet<>())) {
            Holder.Reference<T> h = byId.get(id);
            if (h != null) out.add(h);
        }
        return out;
    }

    /** Whether the entry id is in the tag (tag files resolved with their #references). */
    public boolean isInTag(TagKey<T> tag, ResourceLocation id) {
        return resolveTag(tag.location(), new HashSet<>()).contains(id);
    }


    private synchronized Set<ResourceLocation> resolveTag(ResourceLocation tag, Set<ResourceLocation> visiting) {
        readTags();
        Set<ResourceLocation> done = resolvedTags.get(tag);
        if (done != null) return done;
        Set<ResourceLocation> out = new HashSet<>();
        if (visiting.add(tag)) {
            for (String value : tagDefinitions.getOrDefault(tag, List.of())) {
                if (value.startsWith("#")) out.addAll(resolveTag(ResourceLocation.parse(value.substring(1)), visiting));
                else out.add(ResourceLocation.parse(value));
            }
        }
        resolvedTags.put(tag, out);
        return out;
    }

    private void readTags() {
        if (tagsRead) return;
        tagsRead = true;
        ResourceLocation reg = key.location();
        String kind = reg.getNamespace().equals("minecraft") ? reg.getPath() : reg.getNamespace() + "/" + reg.getPath();
        DataFiles.readTags(kind).forEach((id, values) -> tagDefinitions.computeIfAbsent(id, k -> new ArrayList<>()).addAll(values));
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}
