// Stand-in for Minecraft's NonNullList (host stand-in, written from the mod's calls).
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class NonNullList<E> extends AbstractList<E> {
    private final List<E> list;
    private final E defaultValue;

    protected NonNullList(List<E> list, E defaultValue) { this.list = list; this.defaultValue = defaultValue; }

    public static <E> NonNullList<E> create() { return new NonNullList<>(new ArrayList<>(), null); }
    public static <E> NonNullList<E> withSize(int n, E def) {
        Objects.requireNonNull(def);
        Object[] a = new Object[n];
        Arrays.fill(a, def);
        @SuppressWarnings("unchecked") List<E> l = (List<E>) Arrays.asList(a);
        return new NonNullList<>(l, def);
    }
    @SafeVarargs public static <E> NonNullList<E> of(E def, E... items) { return new NonNullList<>(Arrays.asList(items), def); }

    @Override public E get(int i) { return list.get(i); }
    @Override public E set(int i, E e) { return list.set(i, Objects.requireNonNull(e)); }
    @Override public void add(int i, E e) { list.add(i, Objects.requireNonNull(e)); }
    @Override public E remove(int i) { return list.remove(i); }
    @Override public int size() { return list.size(); }
    @Override public void clear() {
        if (defaultValue == null) super.clear();
        else for (int i = 0; i < size(); i++) set(i, defaultValue);
    }
}
