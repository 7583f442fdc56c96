/*
 * Runs a staged, in-memory wedding between two online players. begin registers a Ceremony, vow
 * walks the two partners through their vows in turn, and handleKiss starts the closing kiss, whose
 * callback marries them and ends the ceremony. All ceremonies live in the static ACTIVE list,
 * which find scans by UUID, so each player belongs to at most one ceremony at a time. tick must be
 * called every server tick to expire ceremonies, and clear drops them all without announcing
 * anything. Messages go through audience, which reaches both partners plus nearby players and
 * skips blank config text.
 */
package com.soltalio.kiss;

import de.firegarlic.hug.MarriageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class WeddingCeremonies {
    /**
     * 6000 ticks, which is five minutes at the normal 20 ticks per second; it is added to the
     * start tick to give an absolute deadline.
     */
    private static final int TIMEOUT_TICKS = 20 * 60 * 5;
    /**
     * Kept squared so forAudience can compare it with distanceToSqr without a square root; 576
     * means a 24-block radius.
     */
    private static final double AUDIENCE_RANGE_SQUARED = 24.0D * 24.0D;
    /**
     * Shared by every method here; ceremonies leave it only through close or clear.
     */
    private static final List<Ceremony> ACTIVE = new ArrayList<>();

    private WeddingCeremonies() {
    }

    public static boolean begin(MinecraftServer server, MarriageManager marriages, ServerPlayer proposer,
                                ServerPlayer recipient) {
        // Refuses if either player is already in any ceremony, as proposer or recipient, which
        // keeps the one-ceremony-per-player rule that find relies on.
        if (find(proposer) != null || find(recipient) != null) {
            tell(proposer, BodaConfig.current().text("ocupados"));
            return false;
        }
        if (!present(proposer, recipient)) {
            tell(proposer, BodaConfig.current().text("esperaPareja"));
            return false;
        }

        // The ceremony keeps UUIDs and names rather than player objects, so a partner can relog.
        // For example, starting at tick 1000 gives expiresAt 7000.
        Ceremony ceremony = new Ceremony(marriages, proposer, recipient, server.getTickCount() + TIMEOUT_TICKS);
        ACTIVE.add(ceremony);
        audience(server, proposer, recipient, ceremony.dialogue("inicio", proposer, recipient));
        // The proposer vows first: ask shows the question to the audience and the vow button only
        // to the proposer.
        ceremony.ask(server, proposer, recipient);
        return true;
    }

    public static int vow(MinecraftServer server, ServerPlayer player) {
        Ceremony ceremony = find(player);
        if (ceremony == null) {
            tell(player, BodaConfig.current().text("sinCeremonia"));
            return 0;
        }

        // Both partners are looked up again by UUID because either may have left since the
        // ceremony began; an offline partner becomes null, which present rejects.
        ServerPlayer proposer = server.getPlayerList().getPlayer(ceremony.proposer);
        ServerPlayer recipient = server.getPlayerList().getPlayer(ceremony.recipient);
        if (!present(proposer, recipient)) {
            tell(player, ceremony.dialogue("esperaPareja", player, null));
            return 0;
        }

        Stage stage = ceremony.stage;
        // && binds tighter than ||, so this accepts only the proposer during FIRST_VOW or the
        // recipient during SECOND_VOW; anyone else, and any vow during KISS or PLAYING, falls
        // through to esperaTurno.
        if (stage == Stage.FIRST_VOW && player == proposer || stage == Stage.SECOND_VOW && player == recipient) {
            audience(server, proposer, recipient, ceremony.dialogue("votoConfirmado", player,
                    player == proposer ? recipient : proposer));
            if (stage == Stage.FIRST_VOW) {
                ceremony.stage = Stage.SECOND_VOW;
                ceremony.ask(server, recipient, proposer);
            } else {
                ceremony.stage = Stage.KISS;
                // After the second vow, each partner gets a button that runs /kiss together.
                audience(server, proposer, recipient, ceremony.dialogue("instruccionBeso", recipient, proposer));
                for (ServerPlayer member : List.of(proposer, recipient)) {
                    button(member, BodaConfig.current().text("botonBeso"), "/kiss together");
                }
            }
            // 1 means an accepted vow and 0 means any refusal.
            return 1;
        }

        tell(player, ceremony.dialogue("esperaTurno", player, null));
        return 0;
    }

    /**
     * Either partner can cancel at any stage, even while the kiss is playing; false means the
     * player is in no ceremony.
     */
    public static boolean cancel(MinecraftServer server, ServerPlayer player) {
        Ceremony ceremony = find(player);
        if (ceremony == null) {
            return false;
        }
        ceremony.close(server, "cancelada");
        return true;
    }

    public static boolean handleKiss(MinecraftServer server, ServerPlayer player, boolean accepted) {
        Ceremony ceremony = find(player);
        if (ceremony == null) {
            return false;
        }
        // The partner is resolved by UUID and may be null when offline; dialogue then leaves that
        // name blank and present refuses.
        UUID otherId = player.getUUID().equals(ceremony.proposer) ? ceremony.recipient : ceremony.proposer;
        ServerPlayer partner = server.getPlayerList().getPlayer(otherId);
        if (!accepted) {
            tell(player, ceremony.dialogue("instruccionBeso", player, partner));
            return true;
        }
        // Checks run in order: a kiss already playing, vows still missing, partner absent, and
        // only then does the kiss start.
        if (ceremony.stage == Stage.PLAYING) {
            tell(player, ceremony.dialogue("besoEnCurso", player, partner));
        } else if (ceremony.stage != Stage.KISS) {
            tell(player, ceremony.dialogue("faltanVotos", player, partner));
        } else if (!present(player, partner)) {
            tell(player, ceremony.dialogue("esperaPareja", player, partner));
        } else {
            // The stage becomes PLAYING before the kiss starts so repeated requests get
            // besoEnCurso; if weddingKiss returns false, the stage goes back to KISS so the couple
            // can retry.
            ceremony.stage = Stage.PLAYING;
            if (!KissActions.weddingKiss(player, partner, success -> ceremony.afterKiss(server, success))) {
                ceremony.stage = Stage.KISS;
            }
        }
        return true;
    }

    static void tick(MinecraftServer server) {
        // Iterates a copy because close removes from ACTIVE. Expiry applies at any stage, even
        // while the kiss plays, and afterKiss then finds the ceremony gone.
        for (Ceremony ceremony : List.copyOf(ACTIVE)) {
            if (server.getTickCount() >= ceremony.expiresAt) {
                ceremony.close(server, "caducada");
            }
        }
    }

    /**
     * Empties the list silently with no close messages, so any pending kiss callback returns
     * early.
     */
    static void clear() {
        ACTIVE.clear();
    }

    /**
     * Both players must be online, alive, not spectating and in the same level object; distance is
     * not checked here.
     */
    private static boolean present(ServerPlayer a, ServerPlayer b) {
        return a != null && b != null && a.isAlive() && b.isAlive() && !a.isSpectator() && !b.isSpectator()
                && a.level() == b.level();
    }

    private static Ceremony find(ServerPlayer player) {
        UUID id = player.getUUID();
        // Linear scan returning the first match or null; the one-ceremony-per-player rule makes
        // any match unique.
        return ACTIVE.stream().filter(ceremony -> id.equals(ceremony.proposer) || id.equals(ceremony.recipient)).findFirst()
                .orElse(null);
    }

    private static void audience(MinecraftServer server, ServerPlayer proposer, ServerPlayer recipient, String message) {
        if (!message.isBlank()) {
            forAudience(server, proposer, recipient, player -> tell(player, message));
        }
    }

    /**
     * Partners are served first, then every other player in the same level within 24 blocks of the
     * proposer, or of the recipient when the proposer is offline. Partners are skipped in the loop
     * so nobody is served twice, and with both partners offline only the null check runs.
     */
    static void forAudience(MinecraftServer server, ServerPlayer proposer, ServerPlayer recipient,
                            Consumer<ServerPlayer> action) {
        if (proposer != null) {
            action.accept(proposer);
        }
        if (recipient != null) {
            action.accept(recipient);
        }
        ServerPlayer center = proposer != null ? proposer : recipient;
        if (center == null) {
            return;
        }
        for (ServerPlayer spectator : server.getPlayerList().getPlayers()) {
            if (spectator != proposer && spectator != recipient && spectator.level() == center.level()
                    && spectator.distanceToSqr(center) <= AUDIENCE_RANGE_SQUARED) {
                action.accept(spectator);
            }
        }
    }

    /**
     * Blank text is skipped, so a config entry left blank silences that message.
     */
    private static void tell(ServerPlayer player, String message) {
        if (!message.isBlank()) {
            player.sendSystemMessage(Component.literal(message).withStyle(ChatFormatting.LIGHT_PURPLE));
        }
    }

    /**
     * Sends a clickable line that runs command as the clicking player; a blank label suppresses
     * the button entirely.
     */
    private static void button(ServerPlayer player, String label, String command) {
        if (!label.isBlank()) {
            player.sendSystemMessage(Component.literal(label)
                    .withStyle(style -> style.withColor(ChatFormatting.AQUA)
                            .withClickEvent(new ClickEvent.RunCommand(command))));
        }
    }

    /**
     * Stages advance only in this order, and PLAYING falls back to KISS when a kiss fails, is
     * interrupted or does not start.
     */
    private enum Stage {
        FIRST_VOW,
        SECOND_VOW,
        KISS,
        PLAYING
    }

    /**
     * Names are captured at creation so messages can still show both partners if one goes offline
     * later.
     */
    private static final class Ceremony {
        private final MarriageManager marriages;
        private final UUID proposer;
        private final UUID recipient;
        private final String proposerName;
        private final String recipientName;
        /**
         * Absolute server tick at which tick closes the ceremony with caducada.
         */
        private final int expiresAt;
        private Stage stage = Stage.FIRST_VOW;

        private Ceremony(MarriageManager marriages, ServerPlayer proposer, ServerPlayer recipient, int expiresAt) {
            this.marriages = marriages;
            this.proposer = proposer.getUUID();
            this.recipient = recipient.getUUID();
            this.proposerName = name(proposer);
            this.recipientName = name(recipient);
            this.expiresAt = expiresAt;
        }

        private void ask(MinecraftServer server, ServerPlayer first, ServerPlayer second) {
            audience(server, first, second, dialogue("preguntaVotos", first, second));
            button(first, BodaConfig.current().text("botonVotos"), "/marry si");
        }

        /**
         * Fills the same placeholder set for every key. A null actor or partner gives an empty
         * name, and distancia always carries the configured distanciaMaximaBeso value.
         */
        private String dialogue(String key, ServerPlayer actor, ServerPlayer partner) {
            return BodaConfig.current().text(key,
                    "proponente", proposerName,
                    "pareja", recipientName,
                    "jugador", actor == null ? "" : name(actor),
                    "otraPersona", partner == null ? "" : name(partner),
                    "distancia", Double.toString(BodaConfig.current().distanciaMaximaBeso()));
        }

        private void afterKiss(MinecraftServer server, boolean success) {
            // The callback can arrive after the ceremony was cancelled, expired or cleared, and it
            // then does nothing.
            if (!WeddingCeremonies.ACTIVE.contains(this)) {
                return;
            }
            ServerPlayer proposer = server.getPlayerList().getPlayer(this.proposer);
            ServerPlayer recipient = server.getPlayerList().getPlayer(this.recipient);
            // A failed kiss, or a partner no longer present, returns the ceremony to KISS so the
            // couple may try again before expiry.
            if (!success || !WeddingCeremonies.present(proposer, recipient)) {
                this.stage = Stage.KISS;
                WeddingCeremonies.audience(server, proposer, recipient,
                        this.dialogue("besoInterrumpido", proposer, recipient));
                return;
            }
            // If the SocialLinks check fails, marry is not called; either failure ends the
            // ceremony as cancelada.
            if (!SocialLinks.canStartMarriage(this.proposer, this.recipient) || !marriages.marry(proposer, recipient)) {
                this.close(server, "cancelada");
                return;
            }
            // The ENGAGED link is changed and items are awarded only after marry succeeds, and
            // both happen before the closing message.
            SocialLinks.change(server, SocialLinks.Kind.ENGAGED, this.proposer, this.recipient, false);
            CeremonyItems.awardWedding(proposer, recipient);
            this.close(server, "cierre");
        }

        private void close(MinecraftServer server, String messageKey) {
            // Removed first so a later find no longer returns it and a pending afterKiss sees it
            // gone; players are then looked up fresh, so offline partners are simply skipped.
            WeddingCeremonies.ACTIVE.remove(this);
            ServerPlayer proposer = server.getPlayerList().getPlayer(this.proposer);
            ServerPlayer recipient = server.getPlayerList().getPlayer(this.recipient);
            WeddingCeremonies.audience(server, proposer, recipient, this.dialogue(messageKey, proposer, recipient));
        }

        private static String name(ServerPlayer player) {
            return player.getGameProfile().name();
        }
    }
}
