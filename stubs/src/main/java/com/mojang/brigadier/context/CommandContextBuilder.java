// Stand-in for Brigadier's CommandContextBuilder (host stand-in, written from the mod's calls).
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandContextBuilder<S> {
    private final Map<String, ParsedArgument<S, ?>> arguments = new LinkedHashMap<>();
    private final List<CommandNode<S>> nodes = new ArrayList<>();
    private final CommandNode<S> rootNode;
    private S source;
    private Command<S> command;

    public CommandContextBuilder(S source, CommandNode<S> rootNode) { this.source = source; this.rootNode = rootNode; }

    public CommandContextBuilder<S> withArgument(String name, ParsedArgument<S, ?> a) { arguments.put(name, a); return this; }
    public CommandContextBuilder<S> withCommand(Command<S> c) { this.command = c; return this; }
    /**
     * Nodes are kept without their string ranges; Brigadier's withNode also takes a StringRange
     * and records ParsedCommandNode entries.
     */
    public CommandContextBuilder<S> withNode(CommandNode<S> n) { nodes.add(n); return this; }
    public S getSource() { return source; }
    public CommandNode<S> getRootNode() { return rootNode; }
    public Map<String, ParsedArgument<S, ?>> getArguments() { return arguments; }
    public Command<S> getCommand() { return command; }
    public List<CommandNode<S>> getNodes() { return nodes; }

    public CommandContextBuilder<S> copy() {
        CommandContextBuilder<S> c = new CommandContextBuilder<>(source, rootNode);
        c.command = command;
        c.arguments.putAll(arguments);
        c.nodes.addAll(nodes);
        return c;
    }
    public CommandContext<S> build(String input) {
        return new CommandContext<>(source, input, Map.copyOf(arguments), command, rootNode, List.copyOf(nodes));
    }
}
