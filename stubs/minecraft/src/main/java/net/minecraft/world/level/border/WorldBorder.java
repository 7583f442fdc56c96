// Stand-in for Minecraft's WorldBorder (not the real game): a square border around the origin.
package net.minecraft.world.level.border;

import net.minecraft.world.phys.AABB;

public record WorldBorder(double radius) {
    public boolean isWithinBounds(AABB box) {
        return box.minX() >= -radius && box.maxX() <= radius && box.minZ() >= -radius && box.maxZ() <= radius;
    }
}
