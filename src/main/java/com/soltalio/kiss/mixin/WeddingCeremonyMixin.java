/*
 * Pseudo mixin on the hug mod's WeddingCeremony, applied only when that class is present. It stops
 * the ceremony kiss just before the proposal ring is taken. It then requires ceremony mode, plays
 * a wedding kiss animation and, once that finishes, re-runs the original kiss. A thread-local flag
 * lets that second pass go past the hook and complete the ring step.
 */
package com.soltalio.kiss.mixin;

import com.llamalad7.mixinextras.sugar.Local;
import com.soltalio.kiss.BodaConfig;
import com.soltalio.kiss.KissActions;

import de.firegarlic.hug.MarriageManager;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "de.firegarlic.hug.WeddingCeremony", remap = false)
abstract class WeddingCeremonyMixin {

    // Set while the original kiss is re-run after the animation, so the injector lets it through
    @Unique
    private static final ThreadLocal<Boolean> nixuKiss$finishing = new ThreadLocal<>();

    /**
     * Ordinal 1 and ordinal 2 are the second and third ServerPlayer locals, used as the proposer
     * and their partner.
     */
    @Inject(method = "kiss", at = @At(value = "INVOKE",
            target = "Lde/firegarlic/hug/WeddingRings;takeProposalRing(Lnet/minecraft/world/entity/SlotAccess;)Lnet/minecraft/world/item/ItemStack;"),
            cancellable = true)
    private static void nixuKiss$playBeforeClosing(MinecraftServer server, MarriageManager marriageManager,
            ServerPlayer player, String duration, CallbackInfo callback,
            @Local(ordinal = 1) ServerPlayer proposer, @Local(ordinal = 2) ServerPlayer partner) {
        // Re-entry from the completion callback finds the flag set, so the original kiss continues
        // past this point.
        if (Boolean.TRUE.equals(nixuKiss$finishing.get())) {
            return;
        }
        callback.cancel();
        BodaConfig config = BodaConfig.current();
        // Boolean.TRUE.equals treats a null ceremony mode as false. In that case the player is
        // told the maximum kiss distance and the ceremony does not advance.
        if (!Boolean.TRUE.equals(KissActions.ceremonyMode())) {
            player.sendSystemMessage(Component.literal(config.text("instruccionBeso",
                    "distancia", Double.toString(config.distanciaMaximaBeso()))));
            return;
        }
        // Picks whichever participant is not the player who ran the command.
        ServerPlayer other = player == proposer ? partner : proposer;
        // The callback runs when the animation ends. An interrupted kiss only sends a message and
        // leaves the ceremony open for another attempt.
        KissActions.weddingKiss(player, other, finished -> {
            if (!finished) {
                player.sendSystemMessage(Component.literal(
                        BodaConfig.current().text("besoInterrumpido")));
                return;
            }
            nixuKiss$finishing.set(true);
            try {
                // This call reaches the same injection point again and returns early because the
                // flag is set.
                kiss(server, marriageManager, player, duration);
            } finally {
                // The finally block clears the flag even if kiss throws, so later kisses on this
                // thread are intercepted again.
                nixuKiss$finishing.remove();
            }
        });
    }

    @Shadow
    private static void kiss(MinecraftServer server, MarriageManager marriageManager, ServerPlayer player,
            String duration) {
        throw new AssertionError();
    }
}
