/*
 * Runs the friend system's chat commands: plain friend invitations, the best-friend "Pacto de
 * Aventuras" ceremony, removal, listing, and the friendship variant of the hug. Pending
 * invitations live in INVITES, keyed by recipient, and running pacts live in PACTS under both
 * members' ids. Both maps are in memory only, carry absolute expiry ticks, are purged by tick()
 * and are emptied by load() and clear(). A pact goes: a best invitation is accepted in respond(),
 * each member confirms with vow(), then the pact hug's acceptance callback rechecks the rules,
 * stores the BEST link, awards the items and closes the pact. Persistent friend and best links are
 * read and written only through SocialLinks.
 */
package com.soltalio.kiss;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import de.firegarlic.hug.HugServerConfig;
import de.firegarlic.hug.MarriageManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

import org.slf4j.LoggerFactory;

/**
 * Static-only holder; the private constructor prevents instances, so all state is the static maps
 * and the dialogue field.
 */
public final class FriendCommands {
    /**
     * Friend cap checked for both players before a plain invitation, and shown as the denominator
     * in list().
     */
    private static final int FRIEND_LIMIT = 10;
    /**
     * Invitation lifetime of 1800 server ticks, added to the current tick count to get an absolute
     * expiry.
     */
    private static final int INVITE_TICKS = 60 * 30;
    /**
     * The pact gets 6000 ticks from acceptance to the final hug before tick() drops it.
     */
    private static final int PACT_TICKS = 60 * 100;
    /**
     * Pretty printing keeps the config file readable by hand, and disabling HTML escaping writes
     * characters such as '<', '>' and '=' literally rather than as unicode escapes.
     */
    private static final Gson JSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * Insertion order is kept so the default file lists the keys in ceremony order; line() also
     * falls back to this map per key.
     */
    private static final Map<String, String> DEFAULT_DIALOGUE = new LinkedHashMap<>();

    static {
        // inicio and votos are announced when a pact invitation is accepted, abrazo once both vows
        // are in, and cierre after the pact is stored; the braced placeholders are filled in by
        // line().
        DEFAULT_DIALOGUE.put("inicio", "Oficiante: Hay gente con la que hasta perderse en una mina acaba siendo un buen plan.");
        DEFAULT_DIALOGUE.put("votos", "¿Queréis guardar un sitio en vuestras aventuras para el otro? Responded con /friends yes.");
        DEFAULT_DIALOGUE.put("abrazo", "Oficiante: {requisitoCollares}Acercaos. El pacto se sella con /hug friends.");
        DEFAULT_DIALOGUE.put("cierre", "Oficiante: {jugador} y {amigo} acaban de sellar su Pacto de Aventuras. ¡Por muchas historias juntos!");
    }

    /**
     * Replaced wholesale by load(), never mutated; while it is empty, every line() lookup falls
     * back to DEFAULT_DIALOGUE.
     */
    private static Map<String, String> dialogue = Map.of();

    /**
     * Keyed by the recipient, so a recipient has at most one pending invitation, while one
     * proposer may have several outgoing; best marks a pact request rather than a plain
     * friendship.
     */
    private record Invitation(UUID proposer, boolean best, int expires) {}

    /**
     * One instance is stored under both members' ids. vows is the mutable set of members who ran
     * /friends yes, and the ceremony may continue only when it holds both ids.
     */
    private record Pact(UUID proposer, UUID recipient, Set<UUID> vows, int expires) {
        /**
         * Returns the recipient for the proposer's id and the proposer for any other id, so
         * callers pass only a member's id.
         */
        UUID other(UUID playerId) {
            return proposer.equals(playerId) ? recipient : proposer;
        }
    }

    /**
     * Recipient id to pending invitation; entries are removed on answer, on expiry in tick(), or
     * by clear().
     */
    private static final Map<UUID, Invitation> INVITES = new HashMap<>();
    /**
     * Each pact appears twice, once per member, so a lookup by either player finds it and close()
     * must remove both entries.
     */
    private static final Map<UUID, Pact> PACTS = new HashMap<>();

    private FriendCommands() {}

    /**
     * Clears pending invitations and pacts first, so a reload also drops any ceremony in progress.
     * dialogue is reset before reading, so a failed read leaves the defaults in use rather than
     * stale lines.
     */
    static void load() {
        clear();
        dialogue = Map.of();
        Path path = FabricLoader.getInstance().getConfigDir()
            .resolve("nixu-kiss").resolve("amistad.json");
        try {
            // The defaults are written only when the file is missing; an existing file is
            // rewritten only by the migration below.
            if (Files.notExists(path)) {
                Files.createDirectories(path.getParent());
                Files.writeString(path, JSON.toJson(DEFAULT_DIALOGUE));
            }
            // For an empty file Gson yields null, which skips the block and keeps the defaults.
            Map<String, String> loaded = JSON.fromJson(Files.readString(path),
                new TypeToken<Map<String, String>>() { }.getType());
            if (loaded != null) {
                // Rewrite outdated command references in the saved dialogue and persist the result.
                boolean migrated = loaded.values().stream().anyMatch(text ->
                    text != null && (text.contains("/friends hug")
                        || text.contains("Sostened vuestros collares y acercaos")));
                // Rewriting happens only when an outdated phrase was found, so an up-to-date file
                // is never touched. For example, "...sella con /friends hug." becomes "...sella
                // con /hug friends.".
                if (migrated) {
                    loaded.replaceAll((key, text) -> text == null ? null : text
                        .replace("/friends hug", "/hug friends")
                        .replace("Sostened vuestros collares y acercaos",
                            "{requisitoCollares}Acercaos"));
                }
                // Keys missing from the file, or mapped to null, still resolve through the
                // defaults in line().
                dialogue = loaded;
                if (migrated) {
                    // Writing to a sibling temporary file and then moving it over the original
                    // means a failure mid-write leaves the old file intact. Because dialogue is
                    // already assigned, a failed move is only logged and the migrated text is
                    // still used in memory.
                    Path temporary = path.resolveSibling("amistad.json.tmp");
                    Files.writeString(temporary, JSON.toJson(loaded));
                    Files.move(temporary, path,
                        StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException | JsonParseException error) {
            // Reached for unreadable or malformed JSON; dialogue stays empty unless the failure
            // came after the assignment above.
            LoggerFactory.getLogger("Nixu Kiss").warn(
                "No se pudo leer {}; se usarán los diálogos de amistad por defecto.", path, error);
        }
    }

    /**
     * Literal children such as accept and yes are matched ahead of the trailing jugador argument,
     * so "/friends accept" never invites a player named accept. "best <jugador>" always asks for a
     * pact, while the bare name goes through inviteByName, which picks the kind.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher,
                                MarriageManager manager) {
        dispatcher.register(Commands.literal("friends")
            .executes(context -> list(context.getSource(), manager))
            .then(Commands.literal("accept").executes(context ->
                respond(context.getSource(), manager, true)))
            .then(Commands.literal("decline").executes(context ->
                respond(context.getSource(), manager, false)))
            .then(Commands.literal("notify").executes(context ->
                SocialLinks.toggleNotices(context.getSource().getPlayerOrException())))
            .then(Commands.literal("best").then(Commands.argument("jugador", StringArgumentType.word())
                .executes(context -> invite(context.getSource(), manager,
                    StringArgumentType.getString(context, "jugador"), true))))
            .then(Commands.literal("yes").executes(context -> vow(context.getSource())))
            .then(Commands.literal("cancel").executes(context -> cancel(context.getSource())))
            .then(Commands.literal("break").then(Commands.argument("jugador", StringArgumentType.word())
                .executes(context -> remove(context.getSource(), manager,
                    StringArgumentType.getString(context, "jugador")))))
            .then(PartnerTravel.command("friends",
                playerId -> SocialLinks.partner(SocialLinks.Kind.BEST, playerId),
                () -> LinkOptions.current().teletransporteMejoresAmigos()))
            .then(Commands.argument("jugador", StringArgumentType.word())
                .executes(context -> inviteByName(
                    context.getSource(), manager, StringArgumentType.getString(context, "jugador")))));
    }

    /**
     * Builds a "friends" node for registration under another command. With no name, hug() targets
     * the pact partner or, failing that, the nearest eligible friend.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> hugCommand(MarriageManager manager,
                                                                        HugServerConfig config) {
        return Commands.literal("friends").executes(context ->
                hug(context.getSource(), manager, config, null))
            .then(Commands.argument("jugador", StringArgumentType.word()).executes(context ->
                hug(context.getSource(), manager, config,
                    StringArgumentType.getString(context, "jugador"))));
    }

    /**
     * Names are sorted as plain strings, and the best friend's "✦ " prefix sorts after ASCII
     * letters, so the best friend is normally listed last; the count comes from the same list.
     */
    private static int list(CommandSourceStack source, MarriageManager manager)
            throws CommandSyntaxException {
        ServerPlayer self = source.getPlayerOrException();
        List<UUID> friends = SocialLinks.friends(self.getUUID());
        UUID best = SocialLinks.partner(SocialLinks.Kind.BEST, self.getUUID());
        List<String> names = friends.stream()
            .map(id -> (id.equals(best) ? "✦ " : "") + manager.resolveName(source.getServer(), id))
            .sorted().toList();
        String detail = names.isEmpty()
            ? "Usa /friends <jugador> para invitar." : String.join(", ", names);
        return reply(self, "Amigos (" + names.size() + "/" + FRIEND_LIMIT + ") · " + detail, 1);
    }

    /**
     * Only online players can be invited, and a player is matched against themselves by reference.
     * Returns 0 on any refusal and 1 once the invitation is stored and both sides are told.
     */
    private static int invite(CommandSourceStack source, MarriageManager manager, String target,
                              boolean best) throws CommandSyntaxException {
        ServerPlayer proposer = source.getPlayerOrException();
        MinecraftServer server = source.getServer();
        ServerPlayer recipient = server.getPlayerList().getPlayerByName(target);
        if (recipient == null || recipient == proposer) {
            return reply(proposer, "Elige a otro jugador conectado.", 0);
        }
        String rejection = eligibility(manager, proposer, recipient, best);
        if (rejection != null) return reply(proposer, rejection, 0);
        UUID recipientId = recipient.getUUID();
        // Because invitations are keyed by recipient, a second invitation to the same person is
        // refused even from someone else until the first is answered or expires.
        if (INVITES.containsKey(recipientId)) {
            return reply(proposer, "Esa persona ya tiene una invitación pendiente.", 0);
        }
        INVITES.put(recipientId, new Invitation(proposer.getUUID(), best,
            server.getTickCount() + INVITE_TICKS));
        reply(recipient, name(proposer) + (best
            ? " quiere sellar un Pacto de Aventuras contigo."
            : " quiere añadirte como amigo."), 1);
        // The clickable buttons run /friends accept or /friends decline as the clicking player.
        buttons(recipient, "/friends accept", "/friends decline");
        return reply(proposer, "Invitación enviada a " + name(recipient) + ".", 1);
    }

    /**
     * An existing friend gets a pact invitation only if the necklace rule is met for the inviter.
     * Otherwise it falls back to a plain invitation, which eligibility rejects with "Ya sois
     * amigos". An offline name yields best=false, and invite() then reports that no such player is
     * connected.
     */
    private static int inviteByName(CommandSourceStack source, MarriageManager manager,
                                    String target) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerPlayer online = source.getServer().getPlayerList().getPlayerByName(target);
        // An existing friend is invited to a pact instead, as long as the necklace rule is met.
        boolean best = online != null && SocialLinks.linked(
            SocialLinks.Kind.FRIEND, player.getUUID(), online.getUUID())
            && (!LinkOptions.current().necklacesRequired()
                || CeremonyItems.necklaceHand(player) != null);
        return invite(source, manager, target, best);
    }

    /**
     * An invitation that has expired but not yet been purged is treated as absent. A refusal from
     * eligibility or the necklace check, or a failed save, leaves the invitation in place so the
     * player can retry before it expires; it is removed only on decline, on a departed proposer,
     * or on success.
     */
    private static int respond(CommandSourceStack source, MarriageManager manager,
                               boolean accepted) throws CommandSyntaxException {
        ServerPlayer invitedPlayer = source.getPlayerOrException();
        MinecraftServer server = source.getServer();
        UUID invitedId = invitedPlayer.getUUID();
        Invitation invitation = INVITES.get(invitedId);
        if (invitation == null || invitation.expires <= server.getTickCount()) {
            return reply(invitedPlayer, "No tienes una invitación de amistad pendiente.", 0);
        }
        ServerPlayer proposer = server.getPlayerList().getPlayer(invitation.proposer);
        if (!accepted || proposer == null) {
            INVITES.remove(invitedId);
            if (proposer != null) reply(proposer, name(invitedPlayer) + " ha rechazado la invitación.", 1);
            return reply(invitedPlayer, accepted
                ? "Quien envió la invitación se ha desconectado." : "Invitación rechazada.",
                accepted ? 0 : 1);
        }
        // Eligibility is checked again because links, friend counts or pacts may have changed
        // since the invitation was sent.
        String rejection = eligibility(manager, proposer, invitedPlayer, invitation.best);
        if (rejection != null) return reply(invitedPlayer, rejection, 0);
        if (invitation.best) {
            if (LinkOptions.current().necklacesRequired()
                && CeremonyItems.necklaceHand(invitedPlayer) == null) {
                return reply(invitedPlayer,
                    "Sostén tu Collar de la Amistad de la ceremonia para aceptar.", 0);
            }
            // Starting a pact does not store any link yet; the BEST link is written only in the
            // hug callback.
            Pact pact = new Pact(proposer.getUUID(), invitedId, new HashSet<>(),
                server.getTickCount() + PACT_TICKS);
            PACTS.put(pact.proposer, pact);
            PACTS.put(pact.recipient, pact);
            announce(server, proposer, invitedPlayer, "inicio");
            announce(server, proposer, invitedPlayer, "votos");
        } else {
            if (!SocialLinks.change(server, SocialLinks.Kind.FRIEND,
                    proposer.getUUID(), invitedId, true)) {
                return reply(invitedPlayer, "No se pudo guardar la amistad.", 0);
            }
            sayBoth(proposer, invitedPlayer, name(proposer) + " y " + name(invitedPlayer)
                + " ya sois amigos.");
        }
        INVITES.remove(invitedId);
        return 1;
    }

    /**
     * Returns null when allowed, otherwise the message to show. A pact needs an existing
     * friendship, a pass from canBecomeBest, no current best friend on either side, no pact in
     * progress and, when required, the inviter's necklace; the recipient's necklace is checked
     * later in respond(). A plain invitation needs no existing link and fewer than 10 friends on
     * each side, so 9 friends may accept a tenth but 10 may not.
     */
    private static String eligibility(MarriageManager manager, ServerPlayer proposer,
                                      ServerPlayer recipient, boolean best) {
        UUID proposerId = proposer.getUUID();
        UUID recipientId = recipient.getUUID();
        if (best) {
            if (!SocialLinks.linked(SocialLinks.Kind.FRIEND, proposerId, recipientId)) {
                return "Añadíos como amigos antes de solicitar el pacto.";
            }
            if (!SocialLinks.canBecomeBest(manager, proposerId, recipientId)) {
                return "El Pacto de Aventuras requiere que ambos estéis solteros.";
            }
            if (SocialLinks.partner(SocialLinks.Kind.BEST, proposerId) != null
                || SocialLinks.partner(SocialLinks.Kind.BEST, recipientId) != null) {
                return "Cada persona puede tener un único mejor amigo.";
            }
            if (PACTS.containsKey(proposerId) || PACTS.containsKey(recipientId)) {
                return "Uno de los dos ya tiene un Pacto de Aventuras en curso.";
            }
            if (LinkOptions.current().necklacesRequired()
                && CeremonyItems.necklaceHand(proposer) == null) {
                return "Quien invita debe sostener un Collar de la Amistad de la ceremonia. "
                    + "Consulta /nixukiss help amistad.";
            }
        } else if (SocialLinks.linked(SocialLinks.Kind.FRIEND, proposerId, recipientId)) {
            return "Ya sois amigos.";
        } else if (SocialLinks.friends(proposerId).size() >= FRIEND_LIMIT
                || SocialLinks.friends(recipientId).size() >= FRIEND_LIMIT) {
            return "Uno de los dos ya tiene " + FRIEND_LIMIT + " amigos.";
        }
        return null;
    }

    /**
     * Both members must be online in the same level for a vow to count. A repeated vow is reported
     * but still returns 1. The abrazo line is announced exactly when the second distinct id lands
     * in vows.
     */
    private static int vow(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        Pact pact = PACTS.get(player.getUUID());
        if (pact == null) {
            return reply(player, "No tienes un Pacto de Aventuras pendiente.", 0);
        }
        ServerPlayer other = source.getServer().getPlayerList().getPlayer(
            pact.other(player.getUUID()));
        if (other == null || other.level() != player.level()) {
            return reply(player, "Vuestro pacto necesita a los dos presentes.", 0);
        }
        if (!pact.vows.add(player.getUUID())) {
            return reply(player, "Ya has aceptado tu parte del pacto.", 1);
        }
        sayBoth(player, other, name(player) + ": Sí, guardo un sitio para ti.");
        if (pact.vows.size() == 2) {
            announce(source.getServer(), player, other, "abrazo");
        }
        return 1;
    }

    /**
     * The partner is chosen in order: an explicit name, then the pact partner, then
     * nearestFriend(). Anyone who is not a pact partner gets an ordinary friend hug with no
     * callback.
     */
    private static int hug(CommandSourceStack source, MarriageManager manager,
                           HugServerConfig config, String target) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = source.getServer();
        UUID playerId = player.getUUID();
        if (manager.isMarried(playerId)) {
            return reply(player, "/hug friends está reservado a amigos que no estén casados.", 0);
        }
        Pact pact = PACTS.get(playerId);
        ServerPlayer other = target != null ? server.getPlayerList().getPlayerByName(target)
            : pact != null ? server.getPlayerList().getPlayer(pact.other(playerId))
            : nearestFriend(server, player, manager);
        if (other == null || !SocialLinks.linked(SocialLinks.Kind.FRIEND, playerId, other.getUUID())) {
            return reply(player, "El abrazo de amistad es para tus amigos conectados.", 0);
        }
        if (manager.isMarried(other.getUUID())) {
            return reply(player, "Ese amigo está casado. Podéis usar el abrazo con estrellas "
                + "cuando ambos estéis solteros.", 0);
        }
        UUID otherId = other.getUUID();
        // Combines the config's regeneration flag with a still-linked friendship and both players
        // being unmarried; it is handed to KissActions along with the hug.
        BooleanSupplier ready = () -> config.isHugRegenerationEnabled()
            && SocialLinks.linked(SocialLinks.Kind.FRIEND, playerId, otherId)
            && !manager.isMarried(playerId) && !manager.isMarried(otherId);
        if (pact == null || !pact.other(playerId).equals(otherId)) {
            return KissActions.friendHug(player, other, ready, null) ? 1 : 0;
        }
        if (!SocialLinks.canBecomeBest(manager, playerId, other.getUUID())) {
            return reply(player, "El pacto requiere que ambos estéis solteros.", 0);
        }
        if (pact.vows.size() != 2) {
            return reply(player, "Confirmad los dos con /friends yes antes del abrazo.", 0);
        }
        boolean necklaceRequired = LinkOptions.current().necklacesRequired();
        if (necklaceRequired && (CeremonyItems.necklaceHand(player) == null
                || CeremonyItems.necklaceHand(other) == null)) {
            return reply(player, "Los dos debéis sostener vuestro Collar de la Amistad de la ceremonia.", 0);
        }
        // The callback runs when the other player answers, so everything is checked again. The
        // identity check on PACTS catches a pact that was cancelled, expired or replaced in the
        // meantime. Necklace hands are looked up only when required, and are otherwise null when
        // passed to awardFriendship.
        boolean sent = KissActions.friendHug(player, other, ready, accepted -> {
            if (!accepted || PACTS.get(playerId) != pact) return;
            InteractionHand hand = necklaceRequired ? CeremonyItems.necklaceHand(player) : null;
            InteractionHand otherHand = necklaceRequired ? CeremonyItems.necklaceHand(other) : null;
            if (necklaceRequired && (hand == null || otherHand == null)
                    || !SocialLinks.linked(SocialLinks.Kind.FRIEND, playerId, otherId)
                    || !SocialLinks.canBecomeBest(manager, playerId, otherId)
                    || SocialLinks.partner(SocialLinks.Kind.BEST, playerId) != null
                    || SocialLinks.partner(SocialLinks.Kind.BEST, otherId) != null) {
                sayBoth(player, other, "Comprobad los requisitos del pacto y volved a intentarlo.");
                return;
            }
            if (!SocialLinks.change(server, SocialLinks.Kind.BEST, playerId, otherId, true)) {
                sayBoth(player, other, "No se pudo guardar el Pacto de Aventuras.");
                return;
            }
            CeremonyItems.awardFriendship(player, other, hand, otherHand);
            // The pact is closed only after the BEST link is saved and the items are awarded, so a
            // failed save leaves the ceremony open for another try.
            close(pact);
            announce(server, player, other, "cierre");
        });
        // This reflects only whether the hug request was sent, not whether the pact was sealed.
        return sent ? 1 : 0;
    }

    /**
     * Considers online friends who are alive, not spectating, in the same level and unmarried, and
     * returns the one with the smallest squared distance, or null when there is none. Squared
     * distances give the same ordering without a square root.
     */
    private static ServerPlayer nearestFriend(MinecraftServer server, ServerPlayer player,
                                              MarriageManager manager) {
        return SocialLinks.friends(player.getUUID()).stream()
            .map(server.getPlayerList()::getPlayer)
            .filter(candidate -> candidate != null && candidate.isAlive()
                && !candidate.isSpectator() && candidate.level() == player.level()
                && !manager.isMarried(candidate.getUUID()))
            .min(Comparator.comparingDouble(player::distanceToSqr))
            .orElse(null);
    }

    /**
     * The name is matched case-insensitively against the resolved names of the caller's own
     * friends, so offline friends can be removed; the first match wins. Any pact with that friend
     * is closed after the link is removed.
     */
    private static int remove(CommandSourceStack source, MarriageManager manager, String target)
            throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = source.getServer();
        UUID playerId = player.getUUID();
        UUID friendId = SocialLinks.friends(playerId).stream()
            .filter(id -> manager.resolveName(server, id).equalsIgnoreCase(target))
            .findFirst().orElse(null);
        if (friendId == null) {
            return reply(player, "Ese jugador no está en tu lista de amigos.", 0);
        }
        if (!SocialLinks.change(server, SocialLinks.Kind.FRIEND, playerId, friendId, false)) {
            return reply(player, "No se pudo guardar el cambio.", 0);
        }
        Pact pact = PACTS.get(playerId);
        if (pact != null && pact.other(playerId).equals(friendId)) close(pact);
        ServerPlayer friend = server.getPlayerList().getPlayer(friendId);
        if (friend != null) reply(friend, "Se ha cerrado tu amistad con "
            + player.getGameProfile().name() + ".", 1);
        return reply(player, "Has quitado a " + target + " de tus amigos.", 1);
    }

    /**
     * Either member can cancel, and the other is told if online. The pact is taken before close(),
     * so the partner's id is still available.
     */
    private static int cancel(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        Pact pact = PACTS.get(player.getUUID());
        if (pact == null) return reply(player, "No tienes un Pacto de Aventuras en curso.", 0);
        close(pact);
        ServerPlayer other = source.getServer().getPlayerList().getPlayer(
            pact.other(player.getUUID()));
        if (other != null) reply(other, "Se ha cancelado el Pacto de Aventuras.", 1);
        return reply(player, "Se ha cancelado el Pacto de Aventuras.", 1);
    }

    /**
     * Two-argument remove drops an entry only when its value equals this pact, leaving any
     * different pact under either id untouched.
     */
    private static void close(Pact pact) {
        PACTS.remove(pact.proposer, pact);
        PACTS.remove(pact.recipient, pact);
    }

    /**
     * Both entries of a pact hold the same instance and expiry, so they are dropped in the same
     * pass.
     */
    static void tick(MinecraftServer server) {
        int now = server.getTickCount();
        INVITES.values().removeIf(invite -> invite.expires <= now);
        PACTS.values().removeIf(pact -> pact.expires <= now);
    }

    static void clear() {
        INVITES.clear();
        PACTS.clear();
    }

    /**
     * Returns the given result so callers can write "return reply(...)" as the command result,
     * with 0 for refusal and 1 for success. Blank text is not sent, so a dialogue line set to ""
     * in the config is silenced.
     */
    static int reply(ServerPlayer player, String text, int result) {
        if (!text.isBlank()) player.sendSystemMessage(Component.literal(text).withStyle(ChatFormatting.AQUA));
        return result;
    }

    static void buttons(ServerPlayer player, String accept, String decline) {
        player.sendSystemMessage(Component.empty()
            .append(Component.literal("[Aceptar]").withStyle(style -> style
                .withColor(ChatFormatting.GREEN)
                .withClickEvent(new ClickEvent.RunCommand(accept))))
            .append(Component.literal("  "))
            .append(Component.literal("[Rechazar]").withStyle(style -> style
                .withColor(ChatFormatting.RED)
                .withClickEvent(new ClickEvent.RunCommand(decline)))));
    }

    private static void sayBoth(ServerPlayer first, ServerPlayer second, String text) {
        reply(first, text, 1);
        reply(second, text, 1);
    }

    /**
     * Looks up the loaded text first, then the default. With necklaces not required, the default
     * abrazo line becomes "Oficiante: Acercaos. El pacto se sella con /hug friends.".
     */
    private static String line(String key, ServerPlayer player, ServerPlayer friend) {
        String text = dialogue.get(key);
        if (text == null) text = DEFAULT_DIALOGUE.get(key);
        return text.replace("{requisitoCollares}", LinkOptions.current().necklacesRequired()
            ? "Sostened vuestros collares de la ceremonia. " : "")
            .replace("{jugador}", name(player)).replace("{amigo}", name(friend));
    }

    /**
     * The text is resolved once and sent to every player that WeddingCeremonies.forAudience passes
     * to the callback for this pair.
     */
    private static void announce(MinecraftServer server, ServerPlayer player,
                                 ServerPlayer friend, String key) {
        String text = line(key, player, friend);
        WeddingCeremonies.forAudience(server, player, friend,
            other -> reply(other, text, 1));
    }

    /**
     * Uses the profile name, the same name getPlayerByName matches on.
     */
    private static String name(ServerPlayer player) {
        return player.getGameProfile().name();
    }
}
