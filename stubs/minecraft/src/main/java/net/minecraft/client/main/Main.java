// Stand-in for Minecraft's client start (not the real game): the client console of DESIGN.md.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HexFormat;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class Main {
    private Main() {
    }

    /**
     * Unlike the game's client entry point, which launches the client from startup options, this
     * replays console lines: join, entity, packet (hex decoded by the registered codec), wait (one
     * end-of-tick event per tick), yaw and disconnect; a line that fails with a runtime error
     * prints its message, and reading goes on.
     */
    public static void run(BufferedReader in, PrintStream out) throws IOException {
        Minecraft client = new Minecraft();
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.strip().split(" +");
            try {
                switch (words[0]) {
                    case "", "#" -> { }
                    case "join" -> client.level = new ClientLevel();
                    case "entity" -> level(client).addEntity(new Player(client.level, Integer.parseInt(words[1]), UUID.randomUUID()));
                    case "packet" -> {
                        Identifier channel = Identifier.tryParse(words[1]);
                        if (channel == null) throw new IllegalArgumentException("Bad channel: " + words[1]);
                        RegistryFriendlyByteBuf buffer = RegistryFriendlyByteBuf.wrap(HexFormat.of().parseHex(words[2]));
                        CustomPacketPayload payload = PayloadTypeRegistry.clientboundPlay().codec(channel).decode(buffer);
                        if (!ClientPlayNetworking.receive(payload, client)) throw new IllegalArgumentException("No receiver for " + channel);
                    }
                    case "wait" -> {
                        for (int tick = Integer.parseInt(words[1]); tick > 0; tick--) ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
                    }
                    case "yaw" -> {
                        if (!(level(client).getEntity(Integer.parseInt(words[1])) instanceof LivingEntity entity))
                            throw new IllegalArgumentException("No entity " + words[1]);
                        out.println("* yaw " + words[1] + " " + entity.yBodyRot);
                    }
                    case "disconnect" -> {
                        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new ClientPacketListener(), client);
                        client.level = null;
                    }
                    default -> throw new IllegalArgumentException("Unknown action: " + line.strip());
                }
            } catch (RuntimeException error) {
                out.println("[client] ! " + error.getMessage());
            }
            out.flush();
        }
    }

    private static ClientLevel level(Minecraft client) {
        if (client.level == null) throw new IllegalStateException("Not connected");
        return client.level;
    }
}
