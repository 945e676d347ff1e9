// Stand-in for catnip's FontHelper (host stand-in, written from the mod's calls).
package net.createmod.catnip.lang;

import net.minecraft.ChatFormatting;

public class FontHelper {
    /** Two text colours for item descriptions. */
    public record Palette(ChatFormatting primary, ChatFormatting highlight) {
        public static final Palette STANDARD_CREATE = new Palette(ChatFormatting.GRAY, ChatFormatting.GOLD);
    }
}
