// Stand-in for Minecraft's ChatFormatting: the chat colours the mod uses, with their RGB values.
package net.minecraft;

public enum ChatFormatting {
    GOLD(0xFFAA00), GREEN(0x55FF55), RED(0xFF5555), YELLOW(0xFFFF55);

    private final int color;

    ChatFormatting(int color) {
        this.color = color;
    }

    public Integer getColor() {
        return color;
    }
}
