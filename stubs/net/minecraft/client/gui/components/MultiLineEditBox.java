// Stand-in for Minecraft's MultiLineEditBox: a word-wrapped text area that takes typed characters while focused.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class MultiLineEditBox extends AbstractWidget {
    /** GLFW key code of backspace: removes the last character. */
    public static final int KEY_BACKSPACE = 259;
    /** Text is inset this far from the widget's edges. */
    public static final int INNER_PADDING = 4;

    private final Font textFont;
    private final Component placeholder;
    private String value = "";
    private int characterLimit = Integer.MAX_VALUE;

    public MultiLineEditBox(Font font, int x, int y, int width, int height, Component placeholder, Component message) {
        super(x, y, width, height, message);
        this.textFont = font;
        this.placeholder = placeholder;
    }

    public void setCharacterLimit(int limit) {
        // A negative limit is not rejected here, unlike Minecraft, which throws
        // IllegalArgumentException.
        this.characterLimit = limit;
        if (value.length() > limit) {
            value = value.substring(0, limit);
        }
    }

    public String getValue() {
        return value;
    }

    /** Truncated to the character limit. */
    public void setValue(String text) {
        value = text.length() > characterLimit ? text.substring(0, characterLimit) : text;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!visible || !active || !isFocused() || Character.isISOControl(codePoint) || codePoint == '\u00a7') {
            return false;
        }
        if (value.length() < characterLimit) {
            // Appends at the end; Minecraft inserts at the cursor and scrolls.
            value += codePoint;
        }
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!visible || !active || !isFocused() || keyCode != KEY_BACKSPACE) {
            return false;
        }
        if (!value.isEmpty()) {
            value = value.substring(0, value.length() - 1);
        }
        return true;
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderContents(graphics, mouseX, mouseY, partialTick);
    }

    /** The wrapped value, one line per lineHeight; the placeholder (grey) while empty and unfocused. */
    protected void renderContents(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX() + INNER_PADDING;
        int y = getY() + INNER_PADDING;
        if (value.isEmpty() && !isFocused()) {
            String hint = placeholder.getString();
            if (!hint.isEmpty()) {
                graphics.drawString(textFont, hint, x, y, 0xFF808080, false);
            }
            return;
        }
        for (String line : textFont.wrap(value, getWidth() - 2 * INNER_PADDING)) {
            graphics.drawString(textFont, line, x, y, 0xFFE0E0E0, false);
            y += textFont.lineHeight;
        }
    }
}
