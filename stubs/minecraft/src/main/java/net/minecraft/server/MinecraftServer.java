// Stand-in for Minecraft's MinecraftServer (not the real game): two levels, the player list, the command
// dispatcher and the tick counter; everything players receive and every world event is printed on the console.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageDecoratorEvent;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;
import org.slf4j.LoggerFactory;

/**
 * Runs everything on the caller's thread and prints what clients would receive. Unlike Minecraft's
 * server, it has no tick loop: tick runs only when called, raising tickCount, ticking each
 * connection and then firing END_SERVER_TICK.
 */
public class MinecraftServer {
    private final Path worldDir;
    private final PrintStream out;
    private final PlayerList playerList = new PlayerList(this);
    private final ServerLevel overworld = new ServerLevel(this, "overworld");
    private final ServerLevel nether = new ServerLevel(this, "nether");
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private int tickCount;

    public MinecraftServer(Path gameDir, PrintStream out) {
        this.worldDir = gameDir.resolve("world");
        this.out = out;
    }

    /** Builds the commands and starts the server. */
    public void start() {
        try {
            Files.createDirectories(worldDir);
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext() { }, Commands.CommandSelection.DEDICATED);
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    public void stop() {
        // Only SERVER_STOPPED fires here; Fabric's real server fires SERVER_STOPPING first.
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    public void tick() {
        tickCount++;
        playerList.getPlayers().forEach(player -> player.connection.tick());
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getTickCount() {
        return tickCount;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.path()).normalize();
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public ServerLevel nether() {
        return nether;
    }

    public ServerPlayer join(String name, double x, double y, double z) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(this, overworld, new GameProfile(id, name));
        player.setPos(x, y, z);
        playerList.add(player);
        printEvent("join " + name);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection,
                payload -> ServerPlayNetworking.send(player, payload), this);
        return player;
    }

    public void leave(ServerPlayer player) {
        playerList.remove(player);
        printEvent("leave " + player.getGameProfile().name());
    }

    /** A chat line, decorated by the chat hook, to every player. */
    public void chat(ServerPlayer sender, String text) {
        Component message = ServerMessageDecoratorEvent.EVENT.invoker().decorate(sender, Component.literal(text));
        Component line = Component.literal("<" + sender.getGameProfile().name() + "> ").append(message);
        playerList.getPlayers().forEach(player -> player.sendSystemMessage(line));
    }

    /** Runs a typed command line (without the slash); errors go back to the source as failures. */
    public void runCommand(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException error) {
            source.sendFailure(Component.literal(error.getMessage()));
        } catch (RuntimeException error) {
            LoggerFactory.getLogger("Minecraft").error("Command /{} failed", command, error);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
    }

    public void print(String line) {
        out.println(line);
        out.flush();
    }

    /** Prints a world event line, "* text". */
    public void printEvent(String text) {
        print("* " + text);
    }

    public static Component tabName(ServerPlayer player) {
        Component name = player.getTabListDisplayName();
        return name != null ? name : player.getDisplayName();
    }

    /** A component as the console shows it: its text, with {run: …}, {suggest: …} or {hover: …} after a part that has them. */
    public static String render(Component component) {
        // Renders the contents, then each sibling in turn, nesting hover text. "hi" with a
        // RunCommand "/x" gives "hi {run: /x}".
        StringBuilder text = new StringBuilder(component.contents());
        var style = component.getStyle();
        if (style.getClickEvent() instanceof ClickEvent.RunCommand(String command)) text.append(" {run: ").append(command).append('}');
        if (style.getClickEvent() instanceof ClickEvent.SuggestCommand(String command)) text.append(" {suggest: ").append(command).append('}');
        if (style.getHoverEvent() instanceof HoverEvent.ShowText(Component hover)) text.append(" {hover: ").append(render(hover)).append('}');
        component.getSiblings().forEach(sibling -> text.append(render(sibling)));
        return text.toString();
    }
}
