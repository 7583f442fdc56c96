// Stand-in for Minecraft's Packet (not the real game): what the clients are told, printed on the console.
package net.minecraft.network.protocol;

import net.minecraft.server.MinecraftServer;

public interface Packet {
    void handle(MinecraftServer server);
}
