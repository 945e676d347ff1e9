// Stand-in for Brigadier's LiteralCommandNode (host stand-in, written from the mod's calls).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    public String getLiteral() { return literal; }
    @Override public String getName() { return literal; }
    @Override public String getUsageText() { return literal; }
    @Override public void parse(StringReader r, CommandContextBuilder<S> ctx) throws CommandSyntaxException {
        int start = r.getCursor(), end = start + literal.length();
        if (r.getString().startsWith(literal, start) && (end == r.getTotalLength() || r.getString().charAt(end) == ' ')) {
            r.setCursor(end);
            // Brigadier also records this node and its range in the context on a match; this stub
            // does not.
            return;
        }
        throw CommandSyntaxException.of("Unknown literal, expected '" + literal + "'", r);
    }
}
