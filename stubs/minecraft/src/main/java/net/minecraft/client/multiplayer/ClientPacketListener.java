// Stand-in for Minecraft's ClientPacketListener (not the real game): the client's connection.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
