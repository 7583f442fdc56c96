// Stand-in for Minecraft's FluidState (not the real game).
package net.minecraft.world.level.material;

public record FluidState(boolean isEmpty) {
}
