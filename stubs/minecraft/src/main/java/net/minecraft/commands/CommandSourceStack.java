// Stand-in for Minecraft's CommandSourceStack (not the real game): who runs a command (a player or the
// console) and where its feedback goes.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permission;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permission) {
        this.server = server;
        this.player = player;
        this.permission = permission;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public boolean hasPermission(int level) {
        return permission >= level;
    }

    /**
     * broadcastToAdmins is ignored; the game also informs operators when it is true.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        if (player != null) player.sendSystemMessage(message.get());
        else server.print("[server] " + MinecraftServer.render(message.get()));
    }

    /**
     * Printed on the console, even for a player; the game messages the source instead.
     */
    public void sendFailure(Component message) {
        server.print("[" + (player == null ? "server" : player.getGameProfile().name()) + "] ! "
                + MinecraftServer.render(message));
    }
}
