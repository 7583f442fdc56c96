/*
 * Gates the hug mod's partner teleport on LinkOptions.teletransporteParejas. The class is Pseudo,
 * so this applies only when that class exists, which is the same condition under which
 * HugCommandsMixin skips its own travel command. When the option is off, requests and acceptances
 * return 0 with a message.
 */
package com.soltalio.kiss.mixin;

import com.mojang.brigadier.context.CommandContext;
import com.soltalio.kiss.LinkOptions;

import de.firegarlic.hug.MarriageManager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "de.firegarlic.hug.WeddingTeleport", remap = false)
abstract class WeddingTravelControlMixin {
    @Inject(method = "request", at = @At("HEAD"), cancellable = true)
    private static void nixuKiss$checkRequest(CommandContext<CommandSourceStack> context,
            MarriageManager marriageManager, CallbackInfoReturnable<Integer> callback) {
        nixuKiss$stopIfDisabled(context, callback);
    }

    @Inject(method = "respond", at = @At("HEAD"), cancellable = true)
    private static void nixuKiss$checkResponse(CommandContext<CommandSourceStack> context,
            MarriageManager marriageManager, boolean accepted, String label,
            CallbackInfoReturnable<Integer> callback) {
        // Declines still go through, so a pending request can be refused while travel is disabled.
        if (accepted) {
            nixuKiss$stopIfDisabled(context, callback);
        }
    }

    private static void nixuKiss$stopIfDisabled(CommandContext<CommandSourceStack> context,
            CallbackInfoReturnable<Integer> callback) {
        if (LinkOptions.current().teletransporteParejas()) {
            return;
        }
        // getPlayer gives null for non-player sources such as the console. They get no message,
        // but the command still returns 0.
        ServerPlayer player = context.getSource().getPlayer();
        if (player != null) {
            player.sendSystemMessage(Component.literal("El teletransporte de pareja está desactivado."));
        }
        callback.setReturnValue(0);
    }
}
