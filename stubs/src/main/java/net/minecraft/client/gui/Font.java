package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.StringSplitter;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * Stand-in for Minecraft 1.21.1's Font with fixed metrics: every glyph, in every font, is six
 * pixels wide (a space four), and a line is nine high.
 */
public class Font {
    public final int lineHeight = 9;
    /**
     * The style is ignored, so bold text is no wider in this stub; in Minecraft a bold glyph is
     * one pixel wider.
     */
    private final StringSplitter splitter = new StringSplitter((codePoint, style) -> codePoint == ' ' ? 4 : 6);

    public StringSplitter getSplitter() { return splitter; }
    public int width(String text) { return (int) Math.ceil(splitter.stringWidth(text, Style.EMPTY)); }

    public int width(FormattedText text) {
        float[] width = {0};
        text.visit((style, run) -> {
            width[0] += splitter.stringWidth(run, style);
            return Optional.empty();
        }, Style.EMPTY);
        return (int) Math.ceil(width[0]);
    }

    public int width(FormattedCharSequence text) {
        float[] width = {0};
        text.accept((index, style, codePoint) -> {
            width[0] += splitter.stringWidth(Character.toString(codePoint), style);
            return true;
        });
        return (int) Math.ceil(width[0]);
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        return splitter.plainHeadByWidth(text, maxWidth, Style.EMPTY);
    }

    /** The text broken into lines no wider than the width, at spaces where it can. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        List<Style> styles = new ArrayList<>();
        StringBuilder chars = new StringBuilder();
        text.visit((style, run) -> {
            for (char c : run.toCharArray()) {
                chars.append(c);
                styles.add(style);
            }
            return Optional.empty();
        }, Style.EMPTY);
        int start = 0;
        while (start < chars.length()) {
            float width = 0;
            int end = start;
            int lastSpace = -1;
            while (end < chars.length() && chars.charAt(end) != '\n') {
                width += splitter.stringWidth(String.valueOf(chars.charAt(end)), styles.get(end));
                if (width > maxWidth && end > start) break;
                if (chars.charAt(end) == ' ') lastSpace = end;
                end++;
            }
            if (end < chars.length() && chars.charAt(end) != '\n' && lastSpace > start) end = lastSpace;
            int from = start;
            int to = end;
            lines.add(sink -> {
                for (int i = from; i < to; i++) if (!sink.accept(i - from, styles.get(i), chars.charAt(i))) return false;
                return true;
            });
            start = end < chars.length() && (chars.charAt(end) == ' ' || chars.charAt(end) == '\n') ? end + 1 : end;
        }
        return lines;
    }
}
