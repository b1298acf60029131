// Stand-in for Minecraft's FormattedCharSequence: one laid-out line of text, held as its plain String.
package net.minecraft.util;

public final class FormattedCharSequence {
    private final String text;

    public FormattedCharSequence(String text) {
        this.text = text;
    }

    public String getString() {
        return text;
    }
}
