// Stand-in for Minecraft's dedicated server start (not the real game): the server console of DESIGN.md,
// one action a line from standard input, run on this thread; ticks run only on "wait".
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Reads console actions one line at a time and drives the server directly, unlike Minecraft's
 * Main, which boots a dedicated server from its arguments. run starts the server, hands each line
 * to handle, prints any RuntimeException as "[server] ! message", and stops the server on "stop"
 * or at the end of input. Ticks advance only through "wait n".
 */
public final class Main {
    private final MinecraftServer server;

    private Main(MinecraftServer server) {
        this.server = server;
    }

    public static void run(BufferedReader in, PrintStream out) throws IOException {
        Path gameDir = FabricLoader.getInstance().getGameDir();
        MinecraftServer server = new MinecraftServer(gameDir, out);
        server.start();
        Main console = new Main(server);
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("stop")) break;
            try {
                console.handle(line);
            } catch (RuntimeException error) {
                server.print("[server] ! " + error.getMessage());
            }
        }
        server.stop();
    }

    private void handle(String line) {
        if (line.startsWith("/")) {
            server.runCommand(new CommandSourceStack(server, null, Commands.LEVEL_OWNERS), line.substring(1));
            return;
        }
        String[] words = line.split(" +");
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        switch (words[0]) {
            case "join" -> server.join(args[0], number(args, 1, 0.5), number(args, 2, 64), number(args, 3, 0.5));
            case "leave" -> server.leave(player(args[0]));
            case "chat" -> server.chat(player(args[0]), rest(line, 2));
            case "move" -> player(args[0]).moveTo(args.length > 4 && args[4].equals("nether") ? server.nether() : server.overworld(),
                    number(args, 1, 0), number(args, 2, 0), number(args, 3, 0));
            case "state" -> {
                if (!List.of("normal", "dead", "spectator", "sleeping", "riding").contains(args[1]))
                    throw new IllegalArgumentException("Unknown state: " + args[1]);
                player(args[0]).setState(args[1]);
            }
            case "hold" -> hold(player(args[0]), args[1], args.length > 2 ? rest(line, 3) : null);
            case "anvil" -> {
                ServerPlayer player = player(args[0]);
                AnvilMenu menu = new AnvilMenu();
                menu.setInput(player.getMainHandItem());
                menu.setItemName(rest(line, 2));
                player.setItemSlot(EquipmentSlot.MAINHAND, menu.takeResult());
            }
            case "wear" -> wear(player(args[0]));
            case "inv" -> inventory(player(args[0]));
            case "tab" -> server.print("[server] tab " + args[0] + ": " + MinecraftServer.render(MinecraftServer.tabName(player(args[0]))));
            case "block" -> {
                Block block = Blocks.byId(args[3]);
                if (block == null) throw new IllegalArgumentException("Unknown block: " + args[3]);
                server.overworld().setBlock(new BlockPos(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
                        Integer.parseInt(args[2])), block.defaultBlockState());
            }
            case "wait" -> {
                for (int tick = Integer.parseInt(args[0]); tick > 0; tick--) server.tick();
            }
            // Any other first word must name a player, followed by a slash command: "Alex /spawn"
            // runs "spawn" as Alex with permission level 0.
            default -> {
                ServerPlayer player = server.getPlayerList().getPlayerByName(words[0]);
                if (player == null || args.length == 0 || !args[0].startsWith("/"))
                    throw new IllegalArgumentException("Unknown action: " + line);
                server.runCommand(new CommandSourceStack(server, player, 0), rest(line, 1).substring(1));
            }
        }
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException("No player named " + name);
        return player;
    }

    private static double number(String[] args, int index, double fallback) {
        return args.length > index ? Double.parseDouble(args[index]) : fallback;
    }

    /** The line from its n-th word on, spaces kept. */
    private static String rest(String line, int words) {
        // rest("chat Alex hi  there", 2) splits into at most three parts, ["chat", "Alex", "hi
        // there"]; there are more than 2, so it returns "hi  there". With fewer words it returns
        // "".
        return line.split(" +", words + 1).length > words ? line.split(" +", words + 1)[words] : "";
    }

    private void hold(ServerPlayer player, String id, String name) {
        Identifier key = Identifier.tryParse(id);
        var item = key == null ? null : BuiltInRegistries.ITEM.getOptional(key).orElse(null);
        if (item == null) throw new IllegalArgumentException("Unknown item: " + id);
        ItemStack stack = new ItemStack(item);
        if (name != null) stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        player.setItemSlot(EquipmentSlot.MAINHAND, stack);
    }

    private Object trinkets(ServerPlayer player) {
        // Null when that mod is not loaded, so the caller can tell "not installed" apart from a
        // reflection failure, which becomes IllegalStateException.
        if (!FabricLoader.getInstance().isModLoaded("trinkets_updated")) return null;
        try {
            return Class.forName("eu.pb4.trinkets.api.TrinketsApi", true, Main.class.getClassLoader())
                    .getMethod("getAttachment", ServerPlayer.class).invoke(null, player);
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException(error);
        }
    }

    private void wear(ServerPlayer player) {
        Object attachment = trinkets(player);
        if (attachment == null) throw new IllegalArgumentException("Trinkets is not installed");
        if (player.getMainHandItem().isEmpty()) throw new IllegalArgumentException("Nothing in hand");
        try {
            if (!(boolean) attachment.getClass().getMethod("equip", ItemStack.class).invoke(attachment, player.getMainHandItem()))
                throw new IllegalArgumentException("No free trinket slot");
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException(error);
        }
        player.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
    }

    private void inventory(ServerPlayer player) {
        List<String> lines = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.VALUES) {
            ItemStack stack = player.getItemBySlot(slot);
            if (slot == EquipmentSlot.MAINHAND || slot == EquipmentSlot.OFFHAND || !stack.isEmpty())
                lines.add(slot.name().toLowerCase() + ": " + describe(stack));
        }
        for (int slot = 1; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!stack.isEmpty()) lines.add("slot " + slot + ": " + describe(stack));
        }
        Object attachment = trinkets(player);
        if (attachment != null) {
            try {
                attachment.getClass().getMethod("forEach", BiConsumer.class).invoke(attachment,
                        (BiConsumer<SlotAccess, ItemStack>) (slot, stack) -> lines.add("trinket " + slot + ": " + describe(stack)));
            } catch (ReflectiveOperationException error) {
                throw new IllegalStateException(error);
            }
        }
        lines.forEach(text -> server.print("[server] inv " + player.getGameProfile().name() + " " + text));
    }

    private static String describe(ItemStack stack) {
        if (stack.isEmpty()) return "empty";
        StringBuilder text = new StringBuilder(BuiltInRegistries.ITEM.getKey(stack.getItem()) + " x" + stack.getCount());
        if (stack.getCustomName() != null) text.append(" \"").append(stack.getCustomName().getString()).append('"');
        if (stack.get(DataComponents.CUSTOM_DATA) != null) text.append(' ').append(stack.get(DataComponents.CUSTOM_DATA));
        ItemLore lore = stack.get(DataComponents.LORE);
        if (lore != null) text.append(" lore: ").append(String.join(" | ", lore.lines().stream().map(Component::getString).toList()));
        return text.toString();
    }
}
