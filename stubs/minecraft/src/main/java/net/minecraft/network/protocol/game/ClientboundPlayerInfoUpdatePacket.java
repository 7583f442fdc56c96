// Stand-in for Minecraft's ClientboundPlayerInfoUpdatePacket (not the real game): tab-list updates; on
// broadcast it prints each listed player's tab-list name.
package net.minecraft.network.protocol.game;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public record ClientboundPlayerInfoUpdatePacket(EnumSet<Action> actions, List<ServerPlayer> entries) implements Packet {
    public enum Action {
        UPDATE_DISPLAY_NAME
    }

    public ClientboundPlayerInfoUpdatePacket(EnumSet<Action> actions, Collection<ServerPlayer> entries) {
        this(actions, List.copyOf(entries));
    }

    @Override
    public void handle(MinecraftServer server) {
        entries.forEach(player -> server.printEvent("tab " + player.getGameProfile().name() + ": "
                + MinecraftServer.render(MinecraftServer.tabName(player))));
    }
}
