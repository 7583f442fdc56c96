// Stand-in for Minecraft's ChatDecorator (not the real game): changes a chat line before it is sent.
package net.minecraft.network.chat;

import net.minecraft.server.level.ServerPlayer;

public interface ChatDecorator {
    Component decorate(ServerPlayer sender, Component message);
}
