// Stand-in for Minecraft's ServerGamePacketListenerImpl (not the real game): a player's connection, which
// waits for the client to confirm a teleport until the next tick.
package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private Vec3 awaitingPositionFromClient;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void teleport(Vec3 position) {
        awaitingPositionFromClient = position;
    }

    /** The client's answer, which arrives on the tick after a teleport. */
    public void tick() {
        awaitingPositionFromClient = null;
    }
}
