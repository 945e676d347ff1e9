// Stand-in for Minecraft's SynchedEntityData: per-entity values with dirty flags (host stand-in, written from the mod's calls).
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();
    private final SyncedDataHolder entity;
    private final Object[] values;
    private final EntityDataAccessor<?>[] keys;
    private final boolean[] dirty;
    private boolean isDirty;

    private SynchedEntityData(SyncedDataHolder entity, Object[] values, EntityDataAccessor<?>[] keys) {
        this.entity = entity;
        this.values = values;
        this.keys = keys;
        this.dirty = new boolean[values.length];
    }

    /** Ids continue from the superclass's ids, as the game numbers them. */
    public static <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> cls, EntityDataSerializer<T> serializer) {
        synchronized (ID_COUNTS) {
            int id;
            if (ID_COUNTS.containsKey(cls)) id = ID_COUNTS.get(cls) + 1;
            else {
                id = 0;
                for (Class<?> c = cls.getSuperclass(); c != null; c = c.getSuperclass())
                    if (ID_COUNTS.containsKey(c)) { id = ID_COUNTS.get(c) + 1; break; }
            }
            ID_COUNTS.put(cls, id);
            return serializer.createAccessor(id);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) { return (T) values[key.id()]; }
    public <T> void set(EntityDataAccessor<T> key, T value) { set(key, value, false); }
    public <T> void set(EntityDataAccessor<T> key, T value, boolean force) {
        if (force || !java.util.Objects.equals(value, values[key.id()])) {
            values[key.id()] = value;
            entity.onSyncedDataUpdated(key);
            dirty[key.id()] = true;
            isDirty = true;
        }
    }
    public boolean isDirty() { return isDirty; }
    /** The values to send to a client copy (all defined values here). */
    public java.util.List<DataValue<?>> getNonDefaultValues() {
        // Minecraft lists only values that differ from their defaults, returns null when none do
        // and leaves dirty flags alone, while this stub never returns null and clears every dirty
        // flag.
        java.util.List<DataValue<?>> l = new java.util.ArrayList<>();
        for (int i = 0; i < values.length; i++) if (keys[i] != null) l.add(DataValue.create(keys[i], values[i]));
        isDirty = false;
        java.util.Arrays.fill(dirty, false);
        return l;
    }
    /** Applies received values, firing the holder's update hook for each changed one. */
    public void assignValues(java.util.List<DataValue<?>> list) {
        // A null list is ignored here, and out-of-range or unchanged values are skipped without
        // the hook, while Minecraft fires the hook for every received value.
        if (list == null) return;
        for (DataValue<?> v : list) {
            if (v.id() >= values.length || java.util.Objects.equals(values[v.id()], v.value())) continue;
            values[v.id()] = v.value();
            if (keys[v.id()] != null) entity.onSyncedDataUpdated(keys[v.id()]);
        }
    }

    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
        @SuppressWarnings("unchecked")
        static <T> DataValue<T> create(EntityDataAccessor<T> key, Object value) {
            return new DataValue<>(key.id(), key.serializer(), key.serializer().copy((T) value));
        }
    }

    public static class Builder {
        private final SyncedDataHolder entity;
        private final Map<Integer, Object> values = new HashMap<>();
        private final Map<Integer, EntityDataAccessor<?>> keys = new HashMap<>();

        public Builder(SyncedDataHolder entity) { this.entity = entity; }
        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (values.containsKey(key.id())) throw new IllegalArgumentException("Duplicate id value for " + key.id() + "!");
            values.put(key.id(), value);
            keys.put(key.id(), key);
            return this;
        }
        public SynchedEntityData build() {
            // Gaps between defined ids stay null here, while Minecraft throws
            // IllegalStateException when any id for the class is left undefined.
            int n = values.keySet().stream().mapToInt(i -> i + 1).max().orElse(0);
            Object[] arr = new Object[n];
            EntityDataAccessor<?>[] ks = new EntityDataAccessor<?>[n];
            values.forEach((k, v) -> arr[k] = v);
            keys.forEach((k, v) -> ks[k] = v);
            return new SynchedEntityData(entity, arr, ks);
        }
    }
}
