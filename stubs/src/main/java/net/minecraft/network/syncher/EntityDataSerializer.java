// Stand-in for Minecraft's EntityDataSerializer: copies a value for the client mirror (host stand-in, written from the mod's calls).
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    default T copy(T value) { return value; }
    default EntityDataAccessor<T> createAccessor(int id) { return new EntityDataAccessor<>(id, this); }
}
