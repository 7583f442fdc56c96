/*
 * Keeps the friend, best-friend and engaged links between players, each stored as an unordered
 * pair of ids, and saves them as pretty-printed JSON in the world folder. The same store holds
 * per-player arrival-notice opt-ins and a random epoch for each best-friend pact. All reads go
 * through one immutable Data snapshot. Every change builds a new snapshot from copies, writes it,
 * and swaps it in only after the write succeeds. load must run first, because save refuses to
 * write while no file path is set. After a link change, the online players involved get their
 * mementos refreshed and a display-name update, and badges and tabName draw their symbols from the
 * same snapshot.
 */
package com.soltalio.kiss;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;

import de.firegarlic.hug.MarriageManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.LoggerFactory;

public final class SocialLinks {
    public enum Kind { FRIEND, BEST, ENGAGED }
    private record Pair(UUID first, UUID second) {
        // Orders the ids so a pair is the same whichever way round it is given.
        static Pair of(UUID one, UUID two) {
            return one.compareTo(two) < 0 ? new Pair(one, two) : new Pair(two, one);
        }
        /**
         * Returns null when the player is in neither slot, which friends and partner use to filter
         * out pairs the player is not in.
         */
        UUID other(UUID player) {
            if (first.equals(player)) return second;
            return second.equals(player) ? first : null;
        }
        /**
         * Because the ids are ordered, this string is the same pactEpochs key for both players.
         */
        String identity() { return first + ":" + second; }
    }
    /**
     * Field names are the JSON keys Gson reads and writes; pactEpochs maps a best-friend pair's
     * identity to its epoch.
     */
    private record Data(Set<Pair> friends, Set<Pair> best, Set<Pair> engaged,
            Set<UUID> notices, Map<String, String> pactEpochs) {}
    private static final Gson JSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Data EMPTY = new Data(Set.of(), Set.of(), Set.of(), Set.of(), Map.of());
    /**
     * Always an immutable snapshot, replaced as a whole and never edited in place.
     */
    private static Data data = EMPTY;
    /**
     * Null until load runs, and set back to null after a failed read, which makes every save
     * return false.
     */
    private static Path file;
    private static MarriageManager marriageManager;
    private SocialLinks() {}

    /**
     * Resets to the empty snapshot first, so a missing file starts with no links but keeps the
     * path, and the first save creates the file. Null collections in the JSON become empty, and
     * everything is copied into immutable sets and maps.
     */
    static void load(MinecraftServer server) {
        file = server.getWorldPath(LevelResource.ROOT).resolve("nixu-relaciones.json");
        data = EMPTY;
        if (Files.notExists(file)) return;
        try (BufferedReader reader = Files.newBufferedReader(file)) {
            Data loaded = JSON.fromJson(reader, Data.class);
            if (loaded != null) {
                data = new Data(copy(loaded.friends), copy(loaded.best), copy(loaded.engaged),
                        copy(loaded.notices),
                        loaded.pactEpochs == null ? Map.of() : Map.copyOf(loaded.pactEpochs));
            }
        } catch (IOException | JsonParseException error) {
            LoggerFactory.getLogger("Nixu Kiss")
                    .error("No se pudo leer {}; se desactivará la escritura de relaciones.", file, error);
            // Dropping the path stops later saves from replacing a file that could not be parsed.
            file = null;
        }
    }
    private static <T> Set<T> copy(Set<T> values) {
        return values == null ? Set.of() : Set.copyOf(values);
    }

    /**
     * A null second id gives false without a lookup.
     */
    public static boolean linked(Kind kind, UUID one, UUID two) {
        return two != null && links(kind).contains(Pair.of(one, two));
    }

    /**
     * Best friendship is closed to anyone married or engaged, and canStartMarriage closes marriage
     * to anyone who has a best friend.
     */
    static boolean canBecomeBest(MarriageManager marriages, UUID one, UUID two) {
        return !marriages.isMarried(one) && !marriages.isMarried(two)
                && partner(Kind.ENGAGED, one) == null && partner(Kind.ENGAGED, two) == null;
    }
    public static boolean canStartMarriage(UUID one, UUID two) {
        return partner(Kind.BEST, one) == null && partner(Kind.BEST, two) == null;
    }

    /**
     * Scans every friend pair, so the cost grows with the total number of friendships, not with
     * the player's own.
     */
    public static List<UUID> friends(UUID player) {
        return data.friends.stream().map(pair -> pair.other(player)).filter(Objects::nonNull).toList();
    }

    /**
     * Returns the first match; if a player appears in several pairs of one kind, the one returned
     * depends on set iteration order.
     */
    public static UUID partner(Kind kind, UUID player) {
        return links(kind).stream().map(pair -> pair.other(player)).filter(Objects::nonNull).findFirst().orElse(null);
    }
    private static Set<Pair> links(Kind kind) {
        return switch (kind) {
            case FRIEND -> data.friends;
            case BEST -> data.best;
            case ENGAGED -> data.engaged;
        };
    }

    /**
     * Returns true without writing when the pair is already in the requested state, and false only
     * when saving fails, which leaves memory unchanged. Adding a best pair gives it a fresh random
     * epoch, and removing a best or friend pair drops that epoch. For example, removing friends
     * (a, b) who are also best friends writes both sets without the pair and drops the "a:b"
     * epoch. If a and b were not friends, the early return leaves their best link alone.
     */
    public static boolean change(MinecraftServer server, Kind kind, UUID one, UUID two, boolean add) {
        Pair pair = Pair.of(one, two);
        Set<Pair> current = new HashSet<>(links(kind));
        if (add ? !current.add(pair) : !current.remove(pair)) return true;
        HashSet<Pair> withoutBest = new HashSet<>(data.best);
        withoutBest.remove(pair);
        HashMap<String, String> epochs = new HashMap<>(data.pactEpochs);
        if (kind == Kind.BEST && add) epochs.put(pair.identity(), UUID.randomUUID().toString());
        if ((kind == Kind.BEST && !add) || (kind == Kind.FRIEND && !add)) {
            epochs.remove(pair.identity());
        }
        // Ending a friendship also ends the best-friend link between the same two players.
        Data updated = switch (kind) {
            case FRIEND -> new Data(current, add ? data.best : withoutBest, data.engaged, data.notices, epochs);
            case BEST -> new Data(data.friends, current, data.engaged, data.notices, epochs);
            case ENGAGED -> new Data(data.friends, data.best, current, data.notices, epochs);
        };
        // Players are refreshed only after the new snapshot is on disk and in memory.
        if (!save(updated)) return false;
        refresh(server, one);
        refresh(server, two);
        return true;
    }

    /**
     * For a marriage, the epoch is the first player's marriage timestamp, and only when the two
     * are married to each other. For best friends, it is the stored pact epoch. Both fall back to
     * the empty string. Because a new pact gets a new random epoch, ending and renewing a best
     * friendship changes the value.
     */
    static String rewardEpoch(UUID one, UUID two, boolean marriage) {
        if (marriage) {
            if (marriageManager == null || !marriageManager.areMarried(one, two)) return "";
            Long marriedAt = marriageManager.getMarriageTimestamp(one);
            return marriedAt == null ? "" : marriedAt.toString();
        }
        return linked(Kind.BEST, one, two)
                ? data.pactEpochs.getOrDefault(Pair.of(one, two).identity(), "") : "";
    }
    // Writes to a temporary file first, then moves it over the real one.
    private static boolean save(Data updated) {
        if (file == null) return false;
        try {
            // The temporary file, such as nixu-relaciones.json.tmp, sits beside the real one. A
            // file system that cannot move it atomically raises an IOException, and the save
            // reports failure.
            Path temporary = file.resolveSibling(file.getFileName() + ".tmp");
            try (BufferedWriter writer = Files.newBufferedWriter(temporary)) {
                JSON.toJson(updated, writer);
            }
            Files.move(temporary, file, StandardCopyOption.ATOMIC_MOVE,
                    StandardCopyOption.REPLACE_EXISTING);
            // Only a completed move publishes the new snapshot.
            data = updated;
            return true;
        } catch (IOException | JsonIOException error) {
            LoggerFactory.getLogger("Nixu Kiss").error("No se pudo guardar {}.", file, error);
            return false;
        }
    }

    /**
     * Set.add returns false when the id is already present, so it is removed instead and the call
     * acts as a toggle; a failed save keeps the old preference.
     */
    static int toggleNotices(ServerPlayer player) {
        UUID id = player.getUUID();
        HashSet<UUID> updated = new HashSet<>(data.notices);
        boolean enabled = updated.add(id);
        if (!enabled) updated.remove(id);
        if (!save(new Data(data.friends, data.best, data.engaged, updated, data.pactEpochs))) {
            return FriendCommands.reply(player, "No se pudo guardar la preferencia.", 0);
        }
        return FriendCommands.reply(player, enabled
                ? "Avisos de llegada activados." : "Avisos de llegada desactivados.", 1);
    }

    /**
     * The opt-in belongs to the best friend being told, not to the player who joins. Nothing is
     * sent if that friend is offline or has notices off.
     */
    static void joined(MinecraftServer server, ServerPlayer player) {
        UUID best = partner(Kind.BEST, player.getUUID());
        if (best == null || !data.notices.contains(best)) return;
        ServerPlayer target = server.getPlayerList().getPlayer(best);
        if (target != null) FriendCommands.reply(target,
                "✦ Tu mejor amigo, " + player.getGameProfile().name() + ", acaba de entrar.", 1);
    }
    /**
     * Offline players are skipped; for an online player, the display-name entry is broadcast to
     * everyone connected.
     */
    private static void refresh(MinecraftServer server, UUID id) {
        ServerPlayer player = server.getPlayerList().getPlayer(id);
        if (player != null) {
            CeremonyItems.refreshMementos(player);
            server.getPlayerList().broadcastAll(new ClientboundPlayerInfoUpdatePacket(
                    EnumSet.of(ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME),
                    List.of(player)));
        }
    }

    /**
     * The engaged badge is hidden once the player is married, and a player with neither link gets
     * an empty component.
     */
    public static MutableComponent badges(MinecraftServer server, MarriageManager marriages, UUID player) {
        MutableComponent badges = Component.empty();
        UUID best = partner(Kind.BEST, player);
        UUID engaged = partner(Kind.ENGAGED, player);
        if (best != null) badges.append(badge("✦", ChatFormatting.AQUA,
                "Best friend · " + marriages.resolveName(server, best)));
        if (engaged != null && !marriages.isMarried(player)) badges.append(badge("◇", ChatFormatting.GOLD,
                "Engaged to " + marriages.resolveName(server, engaged)));
        return badges;
    }

    /**
     * Until this runs, tabName passes names through unchanged and marriage epochs are empty.
     */
    public static void registerNames(MarriageManager marriages) { marriageManager = marriages; }

    /**
     * A blank badge string means no badges, so the incoming name is kept. Otherwise the badges
     * come first, and the player's display name stands in when current is null.
     */
    public static Component tabName(ServerPlayer player, Component current) {
        if (marriageManager == null) return current;
        MutableComponent badges = badges(player.level().getServer(), marriageManager, player.getUUID());
        return badges.getString().isBlank() ? current
                : badges.append(current == null ? player.getDisplayName() : current);
    }
    /**
     * The trailing space separates the symbol from whatever is appended after it.
     */
    public static MutableComponent badge(String symbol, ChatFormatting color, String tooltip) {
        return Component.literal(symbol + " ").withStyle(style -> style.withColor(color)
                .withHoverEvent(new HoverEvent.ShowText(Component.literal(tooltip))));
    }
}
