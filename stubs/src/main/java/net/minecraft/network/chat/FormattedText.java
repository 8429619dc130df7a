package net.minecraft.network.chat;

import java.util.Optional;

/** Stand-in for Minecraft 1.21.1's FormattedText: text in styled runs. */
public interface FormattedText {
    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }

    /** Hands each run to the consumer, in the style it has over {@code style}, until one returns a value. */
    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style);

    default String getString() {
        StringBuilder text = new StringBuilder();
        visit((style, run) -> {
            text.append(run);
            return Optional.empty();
        }, Style.EMPTY);
        return text.toString();
    }

    static FormattedText of(String text, Style style) {
        return new FormattedText() {
            @Override
            public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style outer) {
                return consumer.accept(style.applyTo(outer), text);
            }
        };
    }
}
