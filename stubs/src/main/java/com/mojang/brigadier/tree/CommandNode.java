// Stand-in for Brigadier's CommandNode (host stand-in, written from the mod's calls).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public abstract class CommandNode<S> implements Comparable<CommandNode<S>> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Command<S> command;
    private final Predicate<S> requirement;

    protected CommandNode(Command<S> command, Predicate<S> requirement) { this.command = command; this.requirement = requirement; }

    public abstract String getName();
    public abstract String getUsageText();
    /** Reads this node's token at the reader's cursor into the context; throws when it does not match. */
    public abstract void parse(StringReader reader, CommandContextBuilder<S> context) throws CommandSyntaxException;

    public Command<S> getCommand() { return command; }
    public Predicate<S> getRequirement() { return requirement; }
    public boolean canUse(S source) { return requirement.test(source); }
    public Collection<CommandNode<S>> getChildren() { return children.values(); }
    public CommandNode<S> getChild(String name) { return children.get(name); }

    public void addChild(CommandNode<S> node) {
        // Brigadier throws UnsupportedOperationException when a RootCommandNode is added as a
        // child; this stub accepts and merges it.
        CommandNode<S> existing = children.get(node.getName());
        if (existing == null) {
            children.put(node.getName(), node);
            return;
        }
        if (node.getCommand() != null) existing.command = node.getCommand();
        for (CommandNode<S> c : node.getChildren()) existing.addChild(c);
    }

    /**
     * Compares names only; Brigadier sorts literal nodes ahead of argument nodes first.
     */
    @Override public int compareTo(CommandNode<S> o) { return getName().compareTo(o.getName()); }
    @Override public String toString() { return getUsageText(); }
}
