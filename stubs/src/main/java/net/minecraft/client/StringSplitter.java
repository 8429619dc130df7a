package net.minecraft.client;

import net.minecraft.network.chat.Style;

/** Stand-in for Minecraft 1.21.1's StringSplitter: measures and cuts text by width. */
public class StringSplitter {
    /** How wide one code point is in a style. */
    public interface WidthProvider {
        float getWidth(int codePoint, Style style);
    }

    private final WidthProvider widths;

    public StringSplitter(WidthProvider widths) {
        this.widths = widths;
    }

    public float stringWidth(String text, Style style) {
        float width = 0;
        // Formatting codes are measured here as ordinary characters, unlike Minecraft, which skips
        // them when it measures a string.
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            width += widths.getWidth(codePoint, style);
            i += Character.charCount(codePoint);
        }
        return width;
    }

    /** The longest start of the text no wider than the width. */
    public String plainHeadByWidth(String text, int maxWidth, Style style) {
        float width = 0;
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            width += widths.getWidth(codePoint, style);
            if (width > maxWidth) return text.substring(0, i);
            i += Character.charCount(codePoint);
        }
        return text;
    }
}
