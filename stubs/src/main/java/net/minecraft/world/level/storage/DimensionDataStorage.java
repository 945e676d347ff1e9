// Stand-in for Minecraft's DimensionDataStorage: saved data per level, saved to and loaded from tags in memory (host stand-in, written from the mod's calls).
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    /** Saved tags by name: what a reload reads. */
    private final Map<String, CompoundTag> stored = new HashMap<>();

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T t = get(factory, name);
        if (t == null) {
            t = factory.constructor().get();
            cache.put(name, t);
        }
        return t;
    }
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData d = cache.get(name);
        if (d == null && stored.containsKey(name)) {
            d = factory.deserializer().apply(stored.get(name).getCompound("data"), RegistryAccess.EMPTY);
            cache.put(name, d);
        }
        return (T) d;
    }
    public void set(String name, SavedData data) { cache.put(name, data); }

    /** Writes every loaded data's tag (as the game does on save). */
    public void save() {
        cache.forEach((name, d) -> {
            CompoundTag t = new CompoundTag();
            t.put("data", d.save(new CompoundTag(), RegistryAccess.EMPTY));
            stored.put(name, t);
            d.setDirty(false);
        });
    }
    /** Stand-in: forgets loaded instances so the next computeIfAbsent loads from the saved tags (a reload). */
    public void clearCache() { cache.clear(); }
}
