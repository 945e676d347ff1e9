// Stand-in for Minecraft's Connection (host stand-in, written from the mod's calls): the in-process host has no network link.
package net.minecraft.network;

public class Connection {
}
