/*
 * Implements the engagement step before a wedding. accept checks both players and the ring,
 * records the ENGAGED link through SocialLinks, uses up the ring and announces the engagement.
 * wedding checks the engagement and starts WeddingCeremonies with both players online, and cancel
 * removes the link and stops any running ceremony. All state lives in SocialLinks and
 * MarriageManager.
 */
package com.soltalio.kiss;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import de.firegarlic.hug.MarriageManager;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

/** Reglas y ceremonias compartidas por el anillo y los comandos de compromiso. */
public final class Engagements {
    private Engagements() {
    }

    /**
     * Checks run in a fixed order: best-friend conflict, availability, then ring. The first
     * failure messages only the acceptor and returns false. The ring is used up only after
     * SocialLinks.change succeeds, so a failed save leaves it in hand.
     */
    public static boolean accept(MinecraftServer server, MarriageManager marriages,
            ServerPlayer proposer, ServerPlayer acceptor) {
        UUID proposerId = proposer.getUUID(), acceptorId = acceptor.getUUID();
        if (!SocialLinks.canStartMarriage(proposerId, acceptorId)) {
            FriendCommands.reply(acceptor, "Para comprometeros, cerrad primero cualquier vínculo de mejores amigos.", 0);
            return false;
        }
        if (marriages.isMarried(proposerId) || marriages.isMarried(acceptorId)
                || SocialLinks.partner(SocialLinks.Kind.ENGAGED, proposerId) != null
                || SocialLinks.partner(SocialLinks.Kind.ENGAGED, acceptorId) != null) {
            FriendCommands.reply(acceptor, "Los dos debéis estar disponibles para comprometeros.", 0);
            return false;
        }
        // This is looked up even when rings are optional, and the hand is then only used under
        // ringsRequired.
        InteractionHand hand = CeremonyItems.ringHand(proposer);
        if (LinkOptions.current().ringsRequired() && hand == null) {
            FriendCommands.reply(acceptor, "Quien propone debe sostener el Anillo de Compromiso de la ceremonia.", 0);
            return false;
        }
        if (!SocialLinks.change(server, SocialLinks.Kind.ENGAGED, proposerId, acceptorId, true)) {
            FriendCommands.reply(acceptor, "No se pudo guardar el compromiso.", 0);
            return false;
        }
        // The marked stack holds a single item, so shrinking by one empties that hand.
        if (LinkOptions.current().ringsRequired()) proposer.getItemInHand(hand).shrink(1);
        String announcement = "◇ ¡" + proposer.getGameProfile().name() + " y "
                + acceptor.getGameProfile().name() + " estáis comprometidos! Iniciad la boda cuando queráis con /marry boda.";
        FriendCommands.reply(proposer, announcement, 1); FriendCommands.reply(acceptor, announcement, 1);
        return true;
    }

    /**
     * True when rings are optional or the proposer holds a ceremony ring, which is the same ring
     * test accept applies.
     */
    public static boolean canPropose(ServerPlayer proposer) {
        return !LinkOptions.current().ringsRequired() || CeremonyItems.ringHand(proposer) != null;
    }

    /**
     * Returns FriendCommands.reply's result on any failed check, and otherwise 1 or 0 depending on
     * whether WeddingCeremonies.begin started. Unlike accept it does not check for a ring, but
     * both partners must be online.
     */
    public static int wedding(CommandSourceStack source, MarriageManager marriages) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = source.getServer();
        UUID partnerId = SocialLinks.partner(SocialLinks.Kind.ENGAGED, player.getUUID());
        if (partnerId == null) return FriendCommands.reply(player, "Necesitas un compromiso para iniciar la boda.", 0);
        if (!SocialLinks.canStartMarriage(player.getUUID(), partnerId)) {
            return FriendCommands.reply(player, "Para celebrar la boda, cerrad primero cualquier vínculo de mejores amigos.", 0);
        }
        if (marriages.isMarried(player.getUUID()) || marriages.isMarried(partnerId)) {
            return FriendCommands.reply(player, "Uno de los dos ya está casado.", 0);
        }
        ServerPlayer partner = server.getPlayerList().getPlayer(partnerId);
        if (partner == null) return FriendCommands.reply(player, "Vuestra boda necesita a los dos presentes.", 0);
        return WeddingCeremonies.begin(server, marriages, player, partner) ? 1 : 0;
    }

    /**
     * The link is removed before the ceremony is cancelled. If the save fails, nothing else
     * changes, and the partner is notified only when online.
     */
    public static int cancel(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = source.getServer();
        UUID partnerId = SocialLinks.partner(SocialLinks.Kind.ENGAGED, player.getUUID());
        if (partnerId == null) return FriendCommands.reply(player, "No tienes ningún compromiso pendiente.", 0);
        if (!SocialLinks.change(server, SocialLinks.Kind.ENGAGED, player.getUUID(), partnerId, false)) {
            return FriendCommands.reply(player, "No se pudo guardar el cambio.", 0);
        }
        WeddingCeremonies.cancel(server, player);
        ServerPlayer partner = server.getPlayerList().getPlayer(partnerId);
        if (partner != null) FriendCommands.reply(partner, "Se ha cerrado vuestro compromiso.", 1);
        return FriendCommands.reply(player, "Has cerrado el compromiso.", 1);
    }
}
