// Stand-in for Minecraft's StateHolder: canonical property-value states (host stand-in, written from the mod's calls).
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
    protected final O owner;
    private final Map<Property<?>, Comparable<?>> values;
    private Map<Property<?>, Map<Comparable<?>, S>> neighbours;

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = java.util.Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public <T extends Comparable<T>> T getValue(Property<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + owner);
        return p.getValueClass().cast(v);
    }
    public <T extends Comparable<T>> Optional<T> getOptionalValue(Property<T> p) {
        Comparable<?> v = values.get(p);
        return v == null ? Optional.empty() : Optional.of(p.getValueClass().cast(v));
    }
    public <T extends Comparable<T>> boolean hasProperty(Property<T> p) { return values.containsKey(p); }

    public <T extends Comparable<T>, V extends T> S setValue(Property<T> p, V value) {
        Comparable<?> cur = values.get(p);
        if (cur == null) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + owner);
        return with(p, value);
    }
    public <T extends Comparable<T>, V extends T> S trySetValue(Property<T> p, V value) {
        return values.containsKey(p) ? with(p, value) : self();
    }
    public <T extends Comparable<T>> S cycle(Property<T> p) {
        T cur = getValue(p);
        Iterator<T> it = p.getPossibleValues().iterator();
        T first = null;
        while (it.hasNext()) {
            T v = it.next();
            if (first == null) first = v;
            if (v.equals(cur)) return setValue(p, it.hasNext() ? it.next() : first);
        }
        return self();
    }
    @SuppressWarnings("unchecked")
    private S self() { return (S) this; }
    private S with(Property<?> p, Comparable<?> value) {
        if (value.equals(values.get(p))) return self();
        S s = neighbours.get(p).get(value);
        if (s == null) throw new IllegalArgumentException("Cannot set property " + p + " to " + value + " on " + owner);
        return s;
    }

    public Collection<Property<?>> getProperties() { return values.keySet(); }

    /**
     * Unlike Minecraft, which throws IllegalStateException when neighbours are already set, this
     * stub rebuilds them without complaint on a second call; it also stores each property's
     * current value, which with() never reaches because it returns self first.
     */
    void populateNeighbours(Map<Map<Property<?>, Comparable<?>>, S> all) {
        neighbours = new HashMap<>();
        for (Property<?> p : values.keySet()) {
            Map<Comparable<?>, S> m = new HashMap<>();
            for (Comparable<?> v : p.getPossibleValues()) {
                Map<Property<?>, Comparable<?>> key = new LinkedHashMap<>(values);
                key.put(p, v);
                m.put(v, all.get(key));
            }
            neighbours.put(p, m);
        }
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder(String.valueOf(owner));
        if (!values.isEmpty()) {
            b.append('[');
            values.forEach((p, v) -> b.append(p.getName()).append('=').append(name(p, v)).append(','));
            b.setCharAt(b.length() - 1, ']');
        }
        return b.toString();
    }
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String name(Property p, Comparable v) { return p.getName(v); }
}
