// Stand-in for Minecraft's Clearable (host stand-in, written from the mod's calls).
package net.minecraft.world;

public interface Clearable {
    void clearContent();
}
