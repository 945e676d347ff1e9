// Stand-in for Minecraft's CraftingBookCategory (host stand-in, written from the mod's calls).
package net.minecraft.world.item.crafting;

import net.minecraft.util.StringRepresentable;

public enum CraftingBookCategory implements StringRepresentable {
    BUILDING, REDSTONE, EQUIPMENT, MISC;
    @Override public String getSerializedName() { return name().toLowerCase(java.util.Locale.ROOT); }
}
