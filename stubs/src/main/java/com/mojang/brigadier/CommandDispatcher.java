// Stand-in for Brigadier's CommandDispatcher (host stand-in, written from the mod's calls): a small working parser and runner.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR_CHAR = ' ';
    private final RootCommandNode<S> root;

    public CommandDispatcher() { this(new RootCommandNode<>()); }
    public CommandDispatcher(RootCommandNode<S> root) { this.root = root; }

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public ParseResults<S> parse(String command, S source) { return parse(new StringReader(command), source); }
    public ParseResults<S> parse(StringReader reader, S source) {
        return parseNodes(root, reader, new CommandContextBuilder<>(source, root));
    }

    /** Tries the usable children at the cursor; a path that reads all input wins, else the one that read furthest. */
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContextBuilder<S> ctxSoFar) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        String rest = original.getRemaining();
        String token = rest.indexOf(' ') < 0 ? rest : rest.substring(0, rest.indexOf(' '));
        // A literal named by the next word is the only candidate, as in the real dispatcher.
        Collection<CommandNode<S>> candidates = node.getChild(token) instanceof LiteralCommandNode<S> lit ? List.of(lit) : node.getChildren();
        // When no literal matches the next word, Brigadier tries only the argument children, but
        // this stub tries every usable child, so failing literals can also land in errors and
        // change which message execute throws.
        for (CommandNode<S> child : candidates) {
            if (!child.canUse(ctxSoFar.getSource())) continue;
            StringReader reader = new StringReader(original);
            CommandContextBuilder<S> ctx = ctxSoFar.copy();
            try {
                child.parse(reader, ctx);
                if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR_CHAR) {
                    throw CommandSyntaxException.of("Expected whitespace to end one argument, but found trailing data", reader);
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            ctx.withNode(child).withCommand(child.getCommand());
            ParseResults<S> result;
            if (reader.canRead(2)) {
                reader.skip();
                result = parseNodes(child, reader, ctx);
            } else {
                result = new ParseResults<>(ctx, reader, Map.of());
            }
            if (!result.getReader().canRead()) return result;
            // Brigadier instead sorts the candidates, putting those without errors ahead, and
            // takes the first, so among partial reads the chosen one can differ here.
            if (best == null || result.getReader().getCursor() > best.getReader().getCursor()) best = result;
        }
        if (best != null && best.getReader().getCursor() > original.getCursor()) return best;
        return new ParseResults<>(ctxSoFar, original, errors);
    }

    public int execute(String input, S source) throws CommandSyntaxException { return execute(parse(input, source)); }
    public int execute(StringReader input, S source) throws CommandSyntaxException { return execute(parse(input, source)); }
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader r = parse.getReader();
        if (r.canRead()) {
            if (parse.getExceptions().size() == 1) throw parse.getExceptions().values().iterator().next();
            throw CommandSyntaxException.of(parse.getContext().getNodes().isEmpty()
                    ? "Unknown command" : "Incorrect argument for command", r);
        }
        if (parse.getContext().getCommand() == null) throw CommandSyntaxException.of("Unknown or incomplete command", r);
        return parse.getContext().getCommand().run(parse.getContext().build(r.getString()));
    }
}
