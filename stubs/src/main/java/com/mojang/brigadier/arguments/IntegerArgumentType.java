// Stand-in for Brigadier's IntegerArgumentType (host stand-in, written from the mod's calls).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int minimum, maximum;

    private IntegerArgumentType(int min, int max) { this.minimum = min; this.maximum = max; }

    public static IntegerArgumentType integer() { return integer(Integer.MIN_VALUE); }
    public static IntegerArgumentType integer(int min) { return integer(min, Integer.MAX_VALUE); }
    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }
    public static int getInteger(CommandContext<?> ctx, String name) { return ctx.getArgument(name, Integer.class); }

    @Override public Integer parse(StringReader r) throws CommandSyntaxException {
        int start = r.getCursor();
        int v = r.readInt();
        if (v < minimum || v > maximum) {
            r.setCursor(start);
            // Brigadier throws separate too-low and too-high errors that name only the bound that
            // was broken. This stub uses one message that gives both bounds.
            throw CommandSyntaxException.of("Integer must be between " + minimum + " and " + maximum + ", found " + v, r);
        }
        return v;
    }
}
