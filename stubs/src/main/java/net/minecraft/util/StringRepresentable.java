// Stand-in for Minecraft's StringRepresentable (host stand-in, written from the mod's calls).
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
