// Stand-in for Minecraft's SimpleParticleType (not the real game).
package net.minecraft.core.particles;

public record SimpleParticleType(String name) {
    @Override
    public String toString() {
        return name;
    }
}
