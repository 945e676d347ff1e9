// Stand-in for Minecraft's Packet (host stand-in, written from the mod's calls).
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
    default void handle(T listener) {}
}
