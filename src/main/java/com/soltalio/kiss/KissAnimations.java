package com.soltalio.kiss;

import com.soltalio.kiss.mixin.PlayerTeleportAccess;

import io.github.kosmx.emotes.api.ServerEmotes;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.LoggerFactory;

/**
 * Emotecraft kisses and hugs: plays the emotes, turns the two players to each other and tells the
 * caller whether the gesture ran to its end.
 */
final class KissAnimations {
    /** Every gesture lasts this long; FacingClient holds a facing for at most 120 ticks. */
    static final int GESTURE_TICKS = 60;
    private static final List<Animation> RUNNING = new ArrayList<>();
    private static ServerEmotes.Emote kissEmote, hugEmote;

    /** completion is null when nothing waits on the gesture. */
    private record Animation(ServerPlayer actor, ServerPlayer target, ServerLevel level, boolean kiss,
                             int endsAt, Consumer<Boolean> completion) {
        boolean involves(ServerPlayer player) {
            return actor.getUUID().equals(player.getUUID()) || target.getUUID().equals(player.getUUID());
        }
    }

    private KissAnimations() {
    }

    /** Emotecraft loads its emotes at SERVER_STARTING, so they are all there by SERVER_STARTED. */
    static void load() {
        kissEmote = emote("blow kiss");
        hugEmote = emote("Hug");
    }

    private static ServerEmotes.Emote emote(String name) {
        ServerEmotes.Emote emote = ServerEmotes.get(name);
        if (emote == null)
            LoggerFactory.getLogger("Nixu Kiss").warn("Emotecraft no tiene el emote «{}»; ese gesto no se animará.", name);
        return emote;
    }

    // A player already in an animation can still animate: the cue then leaves the running one to
    // decide, instead of the particle path completing the gesture at once.
    static boolean canAnimateKiss(ServerPlayer actor, ServerPlayer target) {
        return kissEmote != null && ready(actor) && ready(target);
    }

    static boolean canAnimateHug(ServerPlayer actor, ServerPlayer target) {
        return hugEmote != null && ready(actor) && ready(target);
    }

    /** No teleport waiting for the client's confirmation. */
    private static boolean ready(ServerPlayer player) {
        return ((PlayerTeleportAccess) player.connection).nixuKiss$pendingPosition() == null;
    }

    /** Either player is in a running animation. */
    private static boolean busy(ServerPlayer actor, ServerPlayer target) {
        return RUNNING.stream().anyMatch(animation -> animation.involves(actor) || animation.involves(target));
    }

    /** A kiss the base already accepted; a together kiss plays on both. */
    static void cue(ServerPlayer actor, ServerPlayer target, boolean ceremony) {
        if (canAnimateKiss(actor, target) && !busy(actor, target)) start(actor, target, true, ceremony, null);
    }

    static boolean cueMarriedHug(ServerPlayer actor, ServerPlayer target) {
        if (!KissActions.allowHug(actor, target)) return false;
        if (!busy(actor, target)) start(actor, target, false, true, null);
        return true;
    }

    // Both run the checks of KissActions' particle path before the emotes. A repeat during a
    // running animation starts and completes nothing.
    static boolean cueWeddingKiss(ServerPlayer actor, ServerPlayer target, Consumer<Boolean> completion) {
        if (busy(actor, target) || !KissActions.canCelebrate(actor, target, true)) return false;
        start(actor, target, true, true, completion);
        return true;
    }

    static boolean cueFriendHug(ServerPlayer actor, ServerPlayer target, Consumer<Boolean> completion) {
        if (busy(actor, target) || !KissActions.canCelebrate(actor, target, false)) return false;
        start(actor, target, false, true, completion);
        return true;
    }

    private static void start(ServerPlayer actor, ServerPlayer target, boolean kiss, boolean both, Consumer<Boolean> completion) {
        ServerLevel level = actor.level();
        RUNNING.add(new Animation(actor, target, level, kiss, level.getServer().getTickCount() + GESTURE_TICKS, completion));
        ServerEmotes.play(actor, kiss ? kissEmote : hugEmote);
        if (both) ServerEmotes.play(target, kiss ? kissEmote : hugEmote);
        face(level, actor, yaw(actor, target), GESTURE_TICKS);
        face(level, target, yaw(target, actor), GESTURE_TICKS);
    }

    // Minecraft's convention: yaw 0 looks towards +z.
    private static float yaw(ServerPlayer from, ServerPlayer to) {
        return (float) (Math.toDegrees(Math.atan2(to.getZ() - from.getZ(), to.getX() - from.getX())) - 90);
    }

    private static void face(ServerLevel level, ServerPlayer player, float yaw, int ticks) {
        FacingPacket packet = new FacingPacket(player.getId(), yaw, ticks);
        for (ServerPlayer viewer : level.players()) ServerPlayNetworking.send(viewer, packet);
    }

    static void tick(MinecraftServer server) {
        // A copy, because a completion may start another animation.
        for (Animation animation : List.copyOf(RUNNING)) {
            boolean broken = broken(server, animation, animation.actor) || broken(server, animation, animation.target)
                    || animation.actor.distanceToSqr(animation.target) > max(animation) * max(animation);
            if (!broken && server.getTickCount() < animation.endsAt) continue;
            RUNNING.remove(animation);
            ServerEmotes.stop(animation.actor);
            ServerEmotes.stop(animation.target);
            if (broken) {
                // Cancels the facing on the clients, which would otherwise hold it to the end.
                face(animation.level, animation.actor, animation.actor.getYRot(), 0);
                face(animation.level, animation.target, animation.target.getYRot(), 0);
            }
            // The caller learns whether the gesture ran to its end.
            if (animation.completion != null) animation.completion.accept(!broken);
        }
    }

    // Left, died or changed level.
    private static boolean broken(MinecraftServer server, Animation animation, ServerPlayer player) {
        return server.getPlayerList().getPlayer(player.getUUID()) != player || !player.isAlive() || player.level() != animation.level;
    }

    private static double max(Animation animation) {
        return animation.kiss ? BodaConfig.current().distanciaMaximaBeso() : BodaConfig.current().distanciaMaximaAbrazo();
    }

    static void clear() {
        RUNNING.clear();
        kissEmote = hugEmote = null;
    }
}
