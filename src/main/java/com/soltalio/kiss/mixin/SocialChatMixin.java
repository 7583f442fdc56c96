/*
 * Changes two calls inside the hug mod's chat handler without replacing handle itself. The married
 * check also passes for players with a best-friend or engaged link, so those players get a prefix
 * too. The heart prefix is rebuilt as an optional heart, with a hover showing the partner's name,
 * followed by SocialLinks badges.
 */
package com.soltalio.kiss.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.soltalio.kiss.SocialLinks;

import de.firegarlic.hug.HugChatHandler;
import de.firegarlic.hug.HugMod;
import de.firegarlic.hug.MarriageManager;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = HugChatHandler.class, remap = false)
abstract class SocialChatMixin {

    @WrapOperation(method = "handle", at = @At(value = "INVOKE",
            target = "Lde/firegarlic/hug/MarriageManager;isMarried(Ljava/util/UUID;)Z"))
    private static boolean nixuKiss$includeSocialBadges(MarriageManager marriageManager, UUID player,
            Operation<Boolean> vanilla) {
        // Short-circuits in order: the original married check runs first, then best friend, then
        // engaged. Any one non-null partner is enough.
        return vanilla.call(marriageManager, player)
                || SocialLinks.partner(SocialLinks.Kind.BEST, player) != null
                || SocialLinks.partner(SocialLinks.Kind.ENGAGED, player) != null;
    }

    @WrapOperation(method = "handle", at = @At(value = "INVOKE",
            target = "Lde/firegarlic/hug/MarriageManager;heartPrefix(Ljava/util/UUID;)Lnet/minecraft/network/chat/Component;"))
    private static Component nixuKiss$showPartnerNames(MarriageManager marriageManager, UUID player,
            Operation<Component> vanilla) {
        MinecraftServer server = HugMod.getCurrentServer();
        // Without a current server, the partner name and badges cannot be looked up, so the
        // original prefix is kept unchanged.
        if (server == null) {
            return vanilla.call(marriageManager, player);
        }
        MutableComponent prefix = Component.empty();
        if (marriageManager.isMarried(player)) {
            Component heart = vanilla.call(marriageManager, player);
            // A blank original heart adds no heart and no space, so only the badges are shown.
            if (!heart.getString().isBlank()) {
                String partnerName = marriageManager.getPartnerName(server, player);
                // Red and dark_red hearts switch to the "❤" glyph with the fixed RGB colour
                // 0xFFE5EA. Other colours keep the original style's colour and use "♥".
                boolean red = "dark_red".equals(marriageManager.getHeartColor(player))
                        || "red".equals(marriageManager.getHeartColor(player));
                Style heartStyle = heart.getStyle()
                        .withHoverEvent(new HoverEvent.ShowText(Component.literal("Married to " + partnerName)));
                if (red) {
                    heartStyle = heartStyle.withColor(TextColor.fromRgb(0xFFE5EA));
                }
                prefix.append(Component.literal(red ? "❤" : "♥").setStyle(heartStyle));
                prefix.append(Component.literal(" "));
            }
        }
        // Badges are appended even when the player is not married, which matches the widened check
        // in nixuKiss$includeSocialBadges.
        return prefix.append(SocialLinks.badges(server, marriageManager, player));
    }
}
