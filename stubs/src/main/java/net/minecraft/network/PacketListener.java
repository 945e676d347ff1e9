// Stand-in for Minecraft's PacketListener (host stand-in, written from the mod's calls).
package net.minecraft.network;

public interface PacketListener {
}
