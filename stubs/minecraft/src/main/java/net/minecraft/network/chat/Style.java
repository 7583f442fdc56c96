// Stand-in for Minecraft's Style (not the real game): colour, click and hover of a text part.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(TextColor getColor, ClickEvent getClickEvent, HoverEvent getHoverEvent) {
    public static final Style EMPTY = new Style(null, null, null);

    public Style withColor(ChatFormatting format) {
        return withColor(TextColor.fromRgb(format.getColor()));
    }

    public Style withColor(TextColor color) {
        return new Style(color, getClickEvent, getHoverEvent);
    }

    public Style withClickEvent(ClickEvent click) {
        return new Style(getColor, click, getHoverEvent);
    }

    public Style withHoverEvent(HoverEvent hover) {
        return new Style(getColor, getClickEvent, hover);
    }
}
