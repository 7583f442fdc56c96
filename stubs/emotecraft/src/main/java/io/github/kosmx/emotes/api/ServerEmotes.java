// Stand-in for Emotecraft's server emote API (not the real mod): emotes loaded from <game dir>/emotes, played and stopped on players.
package io.github.kosmx.emotes.api;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.LoggerFactory;

public final class ServerEmotes implements DedicatedServerModInitializer {
    /** One loaded emote, named after its file without the extension. */
    public record Emote(String name, Path file) {}

    private static final Map<String, Emote> LOADED = new LinkedHashMap<>();
    private static final Map<UUID, Emote> PLAYING = new HashMap<>();

    @Override
    public void onInitializeServer() {
        ServerLifecycleEvents.SERVER_STARTING.register(server -> load(FabricLoader.getInstance().getGameDir().resolve("emotes")));
    }

    private static void load(Path folder) {
        LOADED.clear();
        PLAYING.clear();
        if (!Files.isDirectory(folder)) return;
        try (Stream<Path> files = Files.list(folder)) {
            files.filter(Files::isRegularFile).sorted().forEach(file -> {
                String name = file.getFileName().toString();
                int dot = name.lastIndexOf('.');
                if (dot > 0) name = name.substring(0, dot);
                LOADED.put(name, new Emote(name, file));
            });
        } catch (IOException exception) {
            LoggerFactory.getLogger("Emotecraft").warn("No se pudo leer {}", folder, exception);
        }
        LoggerFactory.getLogger("Emotecraft").info("{} emotes cargados de {}", LOADED.size(), folder);
    }

    /** The emote loaded under that name, or null. */
    public static Emote get(String name) {
        return LOADED.get(name);
    }

    public static void play(ServerPlayer player, Emote emote) {
        PLAYING.put(player.getUUID(), emote);
        print(player, " plays " + emote.name());
    }

    /** Stops the player's emote; nothing happens when none is playing. */
    public static void stop(ServerPlayer player) {
        if (PLAYING.remove(player.getUUID()) != null) print(player, " stops");
    }

    private static void print(ServerPlayer player, String what) {
        player.level().getServer().printEvent("emote " + player.getGameProfile().name() + what);
    }
}
