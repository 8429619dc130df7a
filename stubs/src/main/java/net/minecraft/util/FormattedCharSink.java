package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Stand-in for Minecraft 1.21.1's FormattedCharSink: takes text one styled code point at a time. */
@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int index, Style style, int codePoint);
}
