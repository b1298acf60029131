// Stand-in for Minecraft's chat Style: only the colour is kept.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(Integer color) {
    public static final Style EMPTY = new Style(null);

    public Style withColor(ChatFormatting formatting) {
        return applyFormat(formatting);
    }

    public Style withColor(int rgb) {
        return new Style(rgb);
    }

    public Style applyFormat(ChatFormatting formatting) {
        // Bold, reset and other colourless formats change nothing here, unlike Minecraft.
        return formatting.getColor() == null ? this : new Style(formatting.getColor());
    }

    public Integer getColor() {
        return color;
    }
}
