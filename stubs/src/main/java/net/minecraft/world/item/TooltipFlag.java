// Stand-in for Minecraft's TooltipFlag (host stand-in, written from the mod's calls).
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;
    boolean isAdvanced();
    default boolean isCreative() { return false; }
}
