// Stand-in for Minecraft's Style (host stand-in, written from the mod's calls): colour and format flags only.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;
import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, EnumSet.noneOf(ChatFormatting.class));
    private final Integer color;
    private final Set<ChatFormatting> formats;

    private Style(Integer color, Set<ChatFormatting> formats) { this.color = color; this.formats = formats; }


    public Style withColor(int rgb) { return new Style(rgb, formats); }
    /**
     * A null or non-colour format leaves this style unchanged here, whereas the game's Style
     * clears the colour in that case.
     */
    public Style withColor(ChatFormatting f) { return f != null && f.isColor() ? withColor(f.getColor()) : this; }
    private Style withFormat(ChatFormatting f) {
        EnumSet<ChatFormatting> s = EnumSet.of(f);
        s.addAll(formats);
        return new Style(color, s);
    }
    public Style applyFormat(ChatFormatting f) {
        if (f == ChatFormatting.RESET) return EMPTY;
        return f.isColor() ? withColor(f) : withFormat(f);
    }
    public Style applyFormats(ChatFormatting... fs) {
        Style s = this;
        for (ChatFormatting f : fs) s = s.applyFormat(f);
        return s;
    }
    public Style applyTo(Style parent) {
        EnumSet<ChatFormatting> s = EnumSet.noneOf(ChatFormatting.class);
        s.addAll(parent.formats);
        s.addAll(formats);
        return new Style(color != null ? color : parent.color, s);
    }

    @Override public boolean equals(Object o) {
        return o instanceof Style s && java.util.Objects.equals(s.color, color) && s.formats.equals(formats);
    }
    @Override public int hashCode() { return java.util.Objects.hash(color, formats); }
    @Override public String toString() { return "Style{color=" + color + ", formats=" + formats + "}"; }
}
