// Stand-in for Minecraft's EntityDataAccessor (host stand-in, written from the mod's calls).
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
    public int getId() { return id; }
    public EntityDataSerializer<T> getSerializer() { return serializer; }
}
