// Stand-in for Minecraft's client (not the real game): holds the client level while connected.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;

public class Minecraft {
    public ClientLevel level;
}
