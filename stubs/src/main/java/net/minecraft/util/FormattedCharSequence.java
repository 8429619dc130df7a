package net.minecraft.util;

import java.util.Optional;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

/** Stand-in for Minecraft 1.21.1's FormattedCharSequence: a line of styled code points, as drawn. */
@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;

    boolean accept(FormattedCharSink sink);

    /** The styled text's code points, in order. */
    static FormattedCharSequence of(FormattedText text) {
        return sink -> text.visit((style, run) -> {
            for (int i = 0; i < run.length(); ) {
                int codePoint = run.codePointAt(i);
                if (!sink.accept(i, style, codePoint)) return Optional.of(Boolean.FALSE);
                i += Character.charCount(codePoint);
            }
            return Optional.empty();
        }, Style.EMPTY).isEmpty();
    }
}
