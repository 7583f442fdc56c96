// Stand-in for Fabric API's ServerPlayNetworking (not the real library): encodes a payload with its registered
// codec and prints it on the server console as "-> NAME channel hex".
package net.fabricmc.fabric.api.networking.v1;

import java.util.HexFormat;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        PayloadTypeRegistry.clientboundPlay().<CustomPacketPayload>codec(payload.type().id()).encode(buffer, payload);
        player.level().getServer().print("-> " + player.getGameProfile().name() + " " + payload.type().id() + " "
                + HexFormat.of().formatHex(buffer.toByteArray()));
    }
}
