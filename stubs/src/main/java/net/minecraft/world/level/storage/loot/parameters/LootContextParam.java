// Stand-in for Minecraft's LootContextParam (host stand-in, written from the mod's calls).
package net.minecraft.world.level.storage.loot.parameters;

public record LootContextParam<T>(String name) {}
