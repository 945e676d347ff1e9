// Stand-in for Minecraft's MoverType (host stand-in, written from the mod's calls).
package net.minecraft.world.entity;

public enum MoverType { SELF, PLAYER, PISTON, SHULKER_BOX, SHULKER }
