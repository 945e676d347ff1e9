// Stand-in for Minecraft's EquipmentSlot (host stand-in, written from the mod's calls).
package net.minecraft.world.entity;

public enum EquipmentSlot { MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD, BODY }
