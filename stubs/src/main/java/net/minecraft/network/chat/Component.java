// Stand-in for Minecraft's Component (host stand-in, written from the mod's calls).
package net.minecraft.network.chat;

import java.util.List;

public interface Component extends com.mojang.brigadier.Message {
    Style getStyle();
    /** The component's own text: a literal's text, or a translation resolved through the loaded en_us language files. */
    String getContentsString();
    List<Component> getSiblings();

    @Override default String getString() {
        StringBuilder sb = new StringBuilder(getContentsString());
        for (Component c : getSiblings()) sb.append(c.getString());
        return sb.toString();
    }
    default MutableComponent plainCopy() { return MutableComponent.copyContents(this); }
    default MutableComponent copy() {
        MutableComponent c = plainCopy().setStyle(getStyle());
        for (Component s : getSiblings()) c.append(s.copy());
        return c;
    }

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }
    static MutableComponent empty() { return literal(""); }
    static MutableComponent translatable(String key) { return new MutableComponent(null, key, new Object[0]); }
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }
}
