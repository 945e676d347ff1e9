// Stand-in for Brigadier's ArgumentCommandNode (host stand-in, written from the mod's calls).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.ParsedArgument;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Predicate;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final String name;
    private final ArgumentType<T> type;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.name = name; this.type = type;
    }

    public ArgumentType<T> getType() { return type; }
    @Override public String getName() { return name; }
    @Override public String getUsageText() { return "<" + name + ">"; }
    @Override public void parse(StringReader r, CommandContextBuilder<S> ctx) throws CommandSyntaxException {
        int start = r.getCursor();
        T result = type.parse(r);
        // Brigadier's parse also adds this node and its range to the context through withNode;
        // this stub records only the argument.
        ctx.withArgument(name, new ParsedArgument<>(start, r.getCursor(), result));
    }
}
