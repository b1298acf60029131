// Stand-in for Minecraft's GuiGraphics: draws nothing, but records every string drawn in the frame (tooltips too).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    /**
     * A string drawn at (x, y) in the colour passed. Tooltip lines: at the mouse position (each next line
     * TOOLTIP_LINE_SPACING lower), in the line's style colour when it has one, else TOOLTIP_COLOR.
     */
    public record DrawnString(String text, int x, int y, int color) {
    }

    public static final int TOOLTIP_COLOR = 0xFFFFFF;
    /** Tooltip lines are stacked this far apart below the mouse position. */
    public static final int TOOLTIP_LINE_SPACING = 10;

    /** Every string drawn through this GuiGraphics, in drawing order. */
    public final List<DrawnString> strings = new ArrayList<>();

    private final PoseStack pose = new PoseStack();
    private int scissorDepth;

    public PoseStack pose() {
        return pose;
    }

    // ---- textures (nothing drawn) ----

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
    }

    /**
     * Textures, fills and outlines draw nothing here, unlike Minecraft; only strings are recorded.
     */
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        // Only the nesting depth is kept; the rectangle clips no recorded string, unlike
        // Minecraft's scissor.
        scissorDepth++;
    }

    public void disableScissor() {
        if (scissorDepth == 0) {
            throw new IllegalStateException("disableScissor without enableScissor");
        }
        scissorDepth--;
    }

    // ---- text ----

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) {
            return 0;
        }
        strings.add(new DrawnString(text, x, y, color));
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        String s = text.getString();
        drawString(font, s, centerX - font.width(s) / 2, y, color, true);
    }

    /** One entry per wrapped line, lineHeight (9) px apart. */
    public void drawWordWrap(Font font, FormattedText text, int x, int y, int width, int color) {
        for (FormattedCharSequence line : font.split(text, width)) {
            drawString(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        renderComponentTooltip(font, List.of(text), mouseX, mouseY);
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        int y = mouseY;
        for (Component line : lines) {
            Integer styled = line.getStyle() == null ? null : line.getStyle().getColor();
            // Lines are recorded at the mouse position itself, unlike Minecraft, which offsets the
            // tooltip from the cursor and draws a background behind it.
            strings.add(new DrawnString(line.getString(), mouseX, y, styled != null ? styled : TOOLTIP_COLOR));
            y += TOOLTIP_LINE_SPACING;
        }
    }
}
