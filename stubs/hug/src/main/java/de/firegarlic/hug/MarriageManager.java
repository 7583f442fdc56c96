// Stand-in for Hug & Marry's MarriageManager (not the real mod): marriages, their start time and names, kept in <world>/hug-marriages.json.
package de.firegarlic.hug;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.LoggerFactory;

public final class MarriageManager {
    record Marriage(UUID first, UUID second, long since) {}

    static final class Data {
        List<Marriage> marriages = new ArrayList<>();
        Map<UUID, String> names = new HashMap<>();
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final Map<UUID, Marriage> byPlayer = new HashMap<>();
    private final Map<UUID, String> names = new HashMap<>();
    private Path file;

    void load(MinecraftServer server) {
        byPlayer.clear();
        names.clear();
        file = server.getWorldPath(LevelResource.ROOT).resolve("hug-marriages.json");
        if (Files.notExists(file)) return;
        try (Reader reader = Files.newBufferedReader(file)) {
            Data data = GSON.fromJson(reader, Data.class);
            if (data == null) return;
            if (data.names != null) names.putAll(data.names);
            if (data.marriages != null) {
                for (Marriage marriage : data.marriages) {
                    byPlayer.put(marriage.first(), marriage);
                    byPlayer.put(marriage.second(), marriage);
                }
            }
        } catch (IOException | JsonParseException e) {
            LoggerFactory.getLogger("hug").error("Could not read {}; it will not be overwritten", file, e);
            file = null;
        }
    }

    private void save() {
        if (file == null) return;
        Data data = new Data();
        data.marriages.addAll(new LinkedHashSet<>(byPlayer.values()));
        data.names.putAll(names);
        try {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file)) {
                GSON.toJson(data, writer);
            }
        } catch (IOException e) {
            LoggerFactory.getLogger("hug").error("Could not save {}", file, e);
        }
    }

    public boolean isMarried(UUID player) {
        return byPlayer.containsKey(player);
    }

    public boolean areMarried(UUID one, UUID two) {
        return two != null && two.equals(getPartner(one));
    }

    public boolean marry(ServerPlayer one, ServerPlayer two) {
        if (one.getUUID().equals(two.getUUID()) || isMarried(one.getUUID()) || isMarried(two.getUUID())) return false;
        Marriage marriage = new Marriage(one.getUUID(), two.getUUID(), System.currentTimeMillis());
        byPlayer.put(one.getUUID(), marriage);
        byPlayer.put(two.getUUID(), marriage);
        names.put(one.getUUID(), one.getGameProfile().name());
        names.put(two.getUUID(), two.getGameProfile().name());
        save();
        return true;
    }

    public UUID divorce(UUID player) {
        UUID partner = getPartner(player);
        if (partner == null) return null;
        byPlayer.remove(player);
        byPlayer.remove(partner);
        save();
        return partner;
    }

    public UUID getPartner(UUID player) {
        Marriage marriage = byPlayer.get(player);
        if (marriage == null) return null;
        return marriage.first().equals(player) ? marriage.second() : marriage.first();
    }

    public Long getMarriageTimestamp(UUID player) {
        Marriage marriage = byPlayer.get(player);
        return marriage == null ? null : marriage.since();
    }

    public String resolveName(MinecraftServer server, UUID player) {
        ServerPlayer online = server == null ? null : server.getPlayerList().getPlayer(player);
        if (online != null) return online.getGameProfile().name();
        return names.getOrDefault(player, player.toString());
    }

    public String getPartnerName(MinecraftServer server, UUID player) {
        UUID partner = getPartner(player);
        return partner == null ? null : resolveName(server, partner);
    }

    public String getHeartColor(UUID player) {
        return "red";
    }

    public Component heartPrefix(UUID player) {
        if (!isMarried(player)) return Component.empty();
        return Component.literal("♥ ").withStyle(ChatFormatting.valueOf(getHeartColor(player).toUpperCase(java.util.Locale.ROOT)));
    }
}
