// Stand-in for Minecraft's SupportType (host stand-in, written from the mod's calls).
package net.minecraft.world.level.block;

public enum SupportType { FULL, CENTER, RIGID }
