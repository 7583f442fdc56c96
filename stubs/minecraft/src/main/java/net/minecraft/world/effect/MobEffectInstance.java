// Stand-in for Minecraft's MobEffectInstance (not the real game).
package net.minecraft.world.effect;

public record MobEffectInstance(MobEffect getEffect, int getDuration, int getAmplifier) {
}
