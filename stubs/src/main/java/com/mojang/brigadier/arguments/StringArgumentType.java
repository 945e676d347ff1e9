// Stand-in for Brigadier's StringArgumentType (host stand-in, written from the mod's calls).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    public enum StringType { SINGLE_WORD, QUOTABLE_PHRASE, GREEDY_PHRASE }

    private final StringType type;

    private StringArgumentType(StringType type) { this.type = type; }

    public static StringArgumentType word() { return new StringArgumentType(StringType.SINGLE_WORD); }
    public static StringArgumentType string() { return new StringArgumentType(StringType.QUOTABLE_PHRASE); }
    public static String getString(CommandContext<?> ctx, String name) { return ctx.getArgument(name, String.class); }

    public StringType getType() { return type; }
    @Override public String parse(StringReader r) throws CommandSyntaxException {
        return switch (type) {
            case GREEDY_PHRASE -> { String s = r.getRemaining(); r.setCursor(r.getTotalLength()); yield s; }
            case SINGLE_WORD -> r.readUnquotedString();
            case QUOTABLE_PHRASE -> r.readString();
        };
    }
}
