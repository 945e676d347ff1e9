// Stand-in for Minecraft's Font (host stand-in, written from the mod's calls): fixed-width metrics, no glyphs.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public static final int CHAR_WIDTH = 6;

    public int width(String text) {
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    public int width(Component text) {
        return text == null ? 0 : width(text.getString());
    }

}
