// Stand-in for Minecraft's client Font: fixed-width glyphs (6 px each, lines 9 px high) and greedy word wrap.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        // Every character counts as 6 px here, unlike Minecraft's Font, which takes each glyph's
        // own width.
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    /** Word-wraps the text to lines no wider than maxWidth ('\n' always breaks; over-long words are cut). */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String line : wrap(text.getString(), maxWidth)) {
            // Styles are dropped here; Minecraft's split keeps each line's formatting.
            lines.add(new FormattedCharSequence(line));
        }
        return lines;
    }

    /** The wrapped lines of a plain string; empty text gives no lines. */
    public List<String> wrap(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            return lines;
        }
        int maxChars = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            boolean lineStarted = false;
            for (String word : paragraph.split(" ", -1)) {
                if (lineStarted && line.length() + 1 + word.length() <= maxChars) {
                    line.append(' ').append(word);
                    continue;
                }
                if (lineStarted) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                while (word.length() > maxChars) {
                    lines.add(word.substring(0, maxChars));
                    word = word.substring(maxChars);
                }
                line.append(word);
                lineStarted = true;
            }
            lines.add(line.toString());
        }
        return lines;
    }
}
