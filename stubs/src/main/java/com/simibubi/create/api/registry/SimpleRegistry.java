// Stand-in for Create's SimpleRegistry (host stand-in, written from the mod's calls).
package com.simibubi.create.api.registry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A plain key-to-value map that behaviours and modifiers are registered in. */
public interface SimpleRegistry<K, V> {
    void register(K key, V value);

    V get(K key);

    static <K, V> SimpleRegistry<K, V> create() {
        return new SimpleRegistry<>() {
            private final Map<K, V> map = new ConcurrentHashMap<>();

            @Override
            public void register(K key, V value) {
                if (map.putIfAbsent(key, value) != null)
                    throw new IllegalArgumentException("Already registered: " + key);
            }

            @Override
            public V get(K key) { return key == null ? null : map.get(key); }
        };
    }
}
