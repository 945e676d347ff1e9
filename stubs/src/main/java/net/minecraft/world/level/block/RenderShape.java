// Stand-in for Minecraft's RenderShape (host stand-in, written from the mod's calls).
package net.minecraft.world.level.block;

public enum RenderShape { INVISIBLE, ENTITYBLOCK_ANIMATED, MODEL }
