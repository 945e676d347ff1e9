// Stand-in for Minecraft's RecipeSerializer; recipes are not read from files by this part (host stand-in, written from the mod's calls).
package net.minecraft.world.item.crafting;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public interface RecipeSerializer<T extends Recipe<?>> {
    /** The game's map codec; typed loosely here so overriding serializers may return theirs. */
    default Object codec() { return null; }
    default StreamCodec<RegistryFriendlyByteBuf, T> streamCodec() { return null; }
}
