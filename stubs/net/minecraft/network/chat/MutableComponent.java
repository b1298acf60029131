// Stand-in for Minecraft's MutableComponent. getString() resolves a translation key through the
// English language files on the classpath (Language) and fills its %s/%d arguments.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withStyle(ChatFormatting formatting) {
        return setStyle(style.applyFormat(formatting));
    }

    public MutableComponent withColor(int rgb) {
        return setStyle(style.withColor(rgb));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder();
        if (literal != null) {
            out.append(literal);
        } else {
            String pattern = Language.get(key);
            if (pattern == null) {
                out.append(key);
            } else {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = args[i] instanceof Component c ? c.getString() : args[i];
                }
                try {
                    out.append(String.format(Locale.ROOT, pattern, values));
                } catch (IllegalFormatException e) {
                    // Reached, for example, when a %d in the table is given a text or Component
                    // argument, since the table keeps %d as written.
                    out.append(pattern);
                }
            }
        }
        siblings.forEach(s -> out.append(s.getString()));
        return out.toString();
    }
}
