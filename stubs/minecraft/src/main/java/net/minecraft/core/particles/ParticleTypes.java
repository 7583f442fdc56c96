// Stand-in for Minecraft's ParticleTypes (not the real game).
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType HEART = new SimpleParticleType("heart");
    public static final SimpleParticleType END_ROD = new SimpleParticleType("end_rod");
    public static final SimpleParticleType FIREWORK = new SimpleParticleType("firework");

    private ParticleTypes() {
    }
}
