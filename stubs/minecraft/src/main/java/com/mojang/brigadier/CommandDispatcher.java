// Stand-in for Brigadier's CommandDispatcher (not the real library): holds the command tree and runs input lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.ParsedCommandNode;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Walks the tree word by word (literals first, then arguments) and runs the last node's command. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        List<ParsedCommandNode<S>> nodes = new ArrayList<>();
        CommandNode<S> node = root;
        // Skips any run of whitespace, before the first word and between words, whereas Brigadier
        // needs exactly one space between words and none before the first.
        reader.skipWhitespace();
        while (reader.canRead()) {
            CommandNode<S> next = step(node, reader, source, arguments);
            if (next == null) {
                throw new CommandSyntaxException(node == root ? "Unknown or incomplete command: " + input
                        : "Incorrect argument for command at position " + reader.getCursor() + ": " + input);
            }
            nodes.add(new ParsedCommandNode<>(next));
            node = next;
            reader.skipWhitespace();
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments, nodes));
    }

    private CommandNode<S> step(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) {
        int start = reader.getCursor();
        String rest = reader.getRemaining();
        int space = rest.indexOf(' ');
        String word = space < 0 ? rest : rest.substring(0, space);
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode && child.getName().equals(word) && child.canUse(source)) {
                reader.setCursor(start + word.length());
                return child;
            }
        }
        // Takes the first argument child that parses up to a space or the end, whereas Brigadier
        // parses every argument child and keeps the best result.
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof ArgumentCommandNode<S, ?> argument && child.canUse(source)) {
                reader.setCursor(start);
                try {
                    Object value = argument.getType().parse(reader);
                    if (!reader.canRead() || reader.peek() == ' ') {
                        arguments.put(child.getName(), value);
                        return child;
                    }
                } catch (CommandSyntaxException ignored) {
                    // not this argument; try the next child
                }
            }
        }
        reader.setCursor(start);
        return null;
    }
}
