// Stand-in for Minecraft's RecipeHolder (host stand-in, written from the mod's calls).
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

public record RecipeHolder<T extends Recipe<?>>(ResourceLocation id, T value) {}
