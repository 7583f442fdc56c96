// Stand-in for Minecraft's DataComponentType (not the real game): a typed key for an ItemStack component.
package net.minecraft.core.component;

public final class DataComponentType<T> {
    DataComponentType() {}
}
