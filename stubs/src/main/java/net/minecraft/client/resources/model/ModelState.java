// Stand-in for Minecraft's ModelState (host stand-in, written from the mod's calls).
package net.minecraft.client.resources.model;

public interface ModelState {
}
