// Stand-in for Minecraft's ChatFormatting (not the real game): the named text colours.
package net.minecraft;

public enum ChatFormatting {
    DARK_RED(0xAA0000), RED(0xFF5555), GOLD(0xFFAA00), YELLOW(0xFFFF55), GREEN(0x55FF55), AQUA(0x55FFFF),
    LIGHT_PURPLE(0xFF55FF), GRAY(0xAAAAAA), DARK_GRAY(0x555555), WHITE(0xFFFFFF);

    private final int color;

    ChatFormatting(int color) {
        this.color = color;
    }

    public Integer getColor() {
        return color;
    }
}
