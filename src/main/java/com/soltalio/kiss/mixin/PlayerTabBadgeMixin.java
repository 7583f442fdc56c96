/*
 * Appends social badges to each server player's tab-list name by post-processing the value that
 * getTabListDisplayName returns.
 */
package com.soltalio.kiss.mixin;

import com.soltalio.kiss.SocialLinks;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerPlayer.class)
abstract class PlayerTabBadgeMixin {
    @Inject(method = "getTabListDisplayName", at = @At("RETURN"), cancellable = true)
    private void nixuKiss$displaySocialBadges(CallbackInfoReturnable<Component> callback) {
        // The original value, which vanilla leaves as null when no custom tab name is set, is
        // passed to SocialLinks.tabName, and its result replaces the return.
        callback.setReturnValue(SocialLinks.tabName((ServerPlayer) (Object) this, callback.getReturnValue()));
    }
}
