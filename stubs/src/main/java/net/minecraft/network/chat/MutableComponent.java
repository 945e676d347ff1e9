// Stand-in for Minecraft's MutableComponent (host stand-in, written from the mod's calls).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text, key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) { this.text = text; this.key = key; this.args = args; }

    static MutableComponent copyContents(Component c) {
        if (c instanceof MutableComponent m) return new MutableComponent(m.text, m.key, m.args);
        // A component that is not a MutableComponent is copied as a literal of its resolved text,
        // so any translation key it carried is lost, unlike the game's plainCopy, which keeps the
        // contents.
        return Component.literal(c.getContentsString());
    }

    /** The translation key, or null for a literal (stand-in-only helper for readers of messages). */
    public String getKey() { return key; }

    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return siblings; }
    @Override public String getContentsString() {
        return key == null ? text : LangTable.format(LangTable.getOrDefault(key), args);
    }

    public MutableComponent setStyle(Style s) { this.style = s; return this; }
    public MutableComponent append(Component c) { siblings.add(c); return this; }
    public MutableComponent append(String s) { return append(Component.literal(s)); }
    public MutableComponent withStyle(Style s) { return setStyle(s.applyTo(style)); }
    public MutableComponent withStyle(UnaryOperator<Style> f) { return setStyle(f.apply(style)); }
    public MutableComponent withStyle(ChatFormatting... fs) { return setStyle(style.applyFormats(fs)); }
    public MutableComponent withStyle(ChatFormatting f) { return setStyle(style.applyFormat(f)); }
    public MutableComponent withColor(int rgb) { return setStyle(style.withColor(rgb)); }

    @Override public boolean equals(Object o) {
        return this == o || o instanceof MutableComponent m && java.util.Objects.equals(m.text, text) && java.util.Objects.equals(m.key, key)
                && Arrays.deepEquals(m.args, args) && m.siblings.equals(siblings) && m.style.equals(style);
    }
    @Override public int hashCode() { return java.util.Objects.hash(text, key, siblings, style); }
    @Override public String toString() { return getString(); }
}
