// Stand-in for Minecraft's Position (host stand-in, written from the mod's calls).
package net.minecraft.core;

public interface Position {
    double x();
    double y();
    double z();
}
