// Stand-in for Minecraft's MobEffects (not the real game).
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect REGENERATION = new MobEffect("regeneration");

    private MobEffects() {
    }
}
