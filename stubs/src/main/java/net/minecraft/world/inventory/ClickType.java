// Stand-in for Minecraft's ClickType (host stand-in, written from the mod's calls).
package net.minecraft.world.inventory;

public enum ClickType { PICKUP, QUICK_MOVE, SWAP, CLONE, THROW, QUICK_CRAFT, PICKUP_ALL }
