// Stand-in for Minecraft's LightLayer (host stand-in, written from the mod's calls).
package net.minecraft.world.level;

public enum LightLayer { SKY, BLOCK }
