// Stand-in for Minecraft's EditBox: a one-line text field that takes typed characters while focused.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    /** GLFW key code of backspace: removes the last character. */
    public static final int KEY_BACKSPACE = 259;

    private final Font textFont;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.textFont = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            changeValue(value.substring(0, maxLength));
        }
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public String getValue() {
        return value;
    }

    /** Truncated to the max length; the responder hears of a change. */
    public void setValue(String text) {
        changeValue(text.length() > maxLength ? text.substring(0, maxLength) : text);
    }

    private void changeValue(String newValue) {
        if (newValue.equals(value)) {
            return;
        }
        value = newValue;
        if (responder != null) {
            responder.accept(newValue);
        }
    }

    /** While visible, active and focused: appends a printable character if the max length allows. */
    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!visible || !active || !isFocused() || Character.isISOControl(codePoint) || codePoint == '\u00a7') {
            return false;
        }
        if (value.length() < maxLength) {
            // Appends at the end, unlike Minecraft's EditBox, which inserts at the cursor.
            changeValue(value + codePoint);
        }
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!visible || !active || !isFocused() || keyCode != KEY_BACKSPACE) {
            return false;
        }
        if (!value.isEmpty()) {
            // Always removes the last character; Minecraft deletes the character before the
            // cursor.
            changeValue(value.substring(0, value.length() - 1));
        }
        return true;
    }

    /** Draws the value, when not empty (inset by 4 px when bordered). */
    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (value.isEmpty()) {
            return;
        }
        int inset = bordered ? 4 : 0;
        int textY = bordered ? getY() + (getHeight() - 8) / 2 : getY();
        graphics.drawString(textFont, value, getX() + inset, textY, 0xE0E0E0);
    }
}
