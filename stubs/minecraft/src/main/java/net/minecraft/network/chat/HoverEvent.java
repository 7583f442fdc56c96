// Stand-in for Minecraft's HoverEvent (not the real game): a text shown on hover.
package net.minecraft.network.chat;

public sealed interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {
    }
}
