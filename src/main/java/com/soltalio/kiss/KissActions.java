/*
 * Server-side entry point that refuses to start without the hug mod, then hooks config loading,
 * per-tick updates, join handling and shutdown cleanup into the server lifecycle. Its static
 * helpers decide whether a kiss or hug may happen. When animation is on and possible, the gesture
 * is handed to KissAnimations; otherwise checks run here and particles and the completion callback
 * fire at once. The animate flag is set after server start and reset on stop.
 */
package com.soltalio.kiss;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

import org.slf4j.LoggerFactory;

public final class KissActions implements DedicatedServerModInitializer {
	/**
	 * Holds the wedding argument of the innermost duringCeremony call on this thread, and is null
	 * outside any such call.
	 */
	private static final ThreadLocal<Boolean> CEREMONY_MODE = new ThreadLocal<>();
	/**
	 * True only when the animation option is on and the emotecraft mod is loaded; each
	 * KissAnimations call below is guarded by it.
	 */
	private static boolean animate;

	@Override
	public void onInitializeServer() {
		if (!FabricLoader.getInstance().isModLoaded("hug"))
			throw new IllegalStateException("Nixu Kiss necesita Hug & Marry original en el servidor.");
		// Loaded before any event fires because the started handler reads LinkOptions.current();
		// BodaConfig, by contrast, is loaded only once the server has started.
		LinkOptions.load();
		ServerLifecycleEvents.SERVER_STARTED.register(server -> {
			BodaConfig.load();
			var options = LinkOptions.current();
			var logger = LoggerFactory.getLogger("Nixu Kiss");
			if (options.anillosDeCompromiso() && !options.ringsRequired())
				logger.warn("No se encontró el objeto configurado para el anillo ({}); el compromiso seguirá funcionando por comandos.",
						options.itemAnilloCompromiso());
			if (options.collaresDeAmistad() && !options.necklacesRequired())
				logger.warn("No se encontró el objeto configurado para el collar ({}); el pacto seguirá funcionando por comandos.",
						options.itemCollarAmistad());
			SocialLinks.load(server);
			FriendCommands.load();
			var loader = FabricLoader.getInstance();
			animate = LinkOptions.current().animacionesEmotecraft() && loader.isModLoaded("emotecraft");
			if (animate) KissAnimations.load();
			if (LinkOptions.current().animacionesEmotecraft() && !animate)
				logger.info("Emotecraft no está instalado; las ceremonias funcionan con partículas.");
		});
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			WeddingCeremonies.tick(server);
			FriendCommands.tick(server);
			PartnerTravel.tick(server);
			if (animate) KissAnimations.tick(server);
			// Every 20 ticks each online player's mementos are refreshed; the join handler
			// refreshes a new player immediately so they need not wait for this.
			if (server.getTickCount() % 20 == 0)
				server.getPlayerList().getPlayers().forEach(CeremonyItems::refreshMementos);
		});
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
			CeremonyItems.refreshMementos(handler.player);
			SocialLinks.joined(server, handler.player);
		});
		ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
			if (animate) KissAnimations.clear();
			// Reset so a later server start in the same process recomputes it from freshly loaded
			// options.
			animate = false;
			WeddingCeremonies.clear();
			FriendCommands.clear();
			PartnerTravel.clear();
		});
	}

	// Runs the gesture with the ceremony flag set for this thread, restoring the previous value afterwards.
	public static boolean duringCeremony(boolean wedding, BooleanSupplier gesture) {
		var previous = CEREMONY_MODE.get();
		CEREMONY_MODE.set(wedding);
		try {
			return gesture.getAsBoolean();
		} finally {
			// Restoring rather than overwriting keeps nested calls correct: an inner call puts
			// back the outer value, and the outermost call leaves the thread with no entry.
			if (previous == null) CEREMONY_MODE.remove();
			else CEREMONY_MODE.set(previous);
		}
	}

	public static Boolean ceremonyMode() { return CEREMONY_MODE.get(); }

	public static boolean allowKiss(ServerPlayer actor, ServerPlayer target) { return allowGesture(actor, target, true); }
	public static boolean allowHug(ServerPlayer actor, ServerPlayer target) { return allowGesture(actor, target, false); }
	static boolean allowGesture(ServerPlayer actor, ServerPlayer target, boolean kiss) {
		var config = BodaConfig.current();
		double max = kiss ? config.distanciaMaximaBeso() : config.distanciaMaximaAbrazo();
		// Squared distances avoid a square root: with a limit of 3, a player 4 blocks away gives
		// 16 > 9 and is refused. Targeting oneself or a player in another level is refused the
		// same way.
		if (actor == target || actor.level() != target.level() || actor.distanceToSqr(target) > max * max) {
			String text = config.text(kiss ? "distanciaBeso" : "distanciaAbrazo", "distancia", Double.toString(max));
			// A blank configured message only suppresses the notice; the gesture is still refused.
			if (!text.isBlank()) actor.sendSystemMessage(Component.literal(text));
			return false;
		}
		return true;
	}

	public static void kiss(ServerPlayer actor, ServerPlayer target, boolean ceremony) {
		if (animate) KissAnimations.cue(actor, target, ceremony);
	}

	public static boolean marriedHug(ServerPlayer actor, ServerPlayer target) {
		// With an animated hug possible, the animation decides the result; otherwise only the
		// distance rule of allowHug applies, without the life or sight checks of canCelebrate.
		return animate && KissAnimations.canAnimateHug(actor, target)
				? KissAnimations.cueMarriedHug(actor, target) : allowHug(actor, target);
	}

	public static boolean weddingKiss(ServerPlayer actor, ServerPlayer target, Consumer<Boolean> completion) {
		if (animate && KissAnimations.canAnimateKiss(actor, target))
			return KissAnimations.cueWeddingKiss(actor, target, completion);
		// In this fallback the completion runs synchronously with true, before the hearts are
		// sent.
		if (!canCelebrate(actor, target, true)) return false;
		completion.accept(true);
		particles(actor, target, ParticleTypes.HEART, 12);
		return true;
	}

	public static boolean friendHug(ServerPlayer actor, ServerPlayer target, BooleanSupplier pact, Consumer<Boolean> completion) {
		// Wraps completion so both players get two seconds (40 ticks) of Regeneration II only on
		// success, and pact is evaluated only after success; a null completion is tolerated.
		Consumer<Boolean> celebration = success -> {
			if (success && pact.getAsBoolean()) {
				actor.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 40, 1));
				target.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 40, 1));
			}
			if (completion != null) completion.accept(success);
		};
		if (animate && KissAnimations.canAnimateHug(actor, target))
			return KissAnimations.cueFriendHug(actor, target, celebration);
		if (!canCelebrate(actor, target, false)) return false;
		particles(actor, target, ParticleTypes.END_ROD, 17);
		particles(actor, target, ParticleTypes.FIREWORK, 8);
		celebration.accept(true);
		return true;
	}

	static boolean canCelebrate(ServerPlayer actor, ServerPlayer target, boolean kiss) {
		if (!allowGesture(actor, target, kiss)) return false;
		// Reached only after the distance check passes, so a distant player sees the distance
		// message instead of this one.
		if (!actor.isAlive() || !target.isAlive() || actor.isSpectator() || target.isSpectator() || !actor.hasLineOfSight(target)) {
			actor.sendSystemMessage(Component.literal("Poneos juntos y sin obstáculos para cerrar el gesto."));
			return false;
		}
		return true;
	}

	private static void particles(ServerPlayer actor, ServerPlayer target, SimpleParticleType effect, int count) {
		// Centre is the midpoint of the two players raised 1.55 blocks; particles spread 0.4
		// horizontally and 0.32 vertically around it.
		var center = actor.position().lerp(target.position(), 0.5).add(0, 1.55, 0);
		actor.level().sendParticles(effect, center.x, center.y, center.z, count, 0.4, 0.32, 0.4, 0.02);
	}
}
