package net.minecraft.network.chat;

import java.util.List;
import java.util.Optional;

import net.minecraft.util.FormattedCharSequence;

/**
 * Stand-in for Minecraft 1.21.1's Component: styled text with children. The stand-in has no
 * language files, so a translated text shows its fallback, or its key.
 */
public interface Component extends FormattedText {
    Style getStyle();

    /**
     * Gives the raw text in this stub, while Minecraft's Component.getContents returns a
     * ComponentContents object.
     */
    String getContents();

    List<Component> getSiblings();

    @Override
    default <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style) {
        Style own = getStyle().applyTo(style);
        Optional<T> result = consumer.accept(own, getContents());
        for (Component sibling : getSiblings()) {
            if (result.isPresent()) return result;
            result = sibling.visit(consumer, own);
        }
        return result;
    }

    default FormattedCharSequence getVisualOrderText() {
        return FormattedCharSequence.of(this);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(key);
    }

    static MutableComponent translatableWithFallback(String key, String fallback) {
        return new MutableComponent(fallback == null ? key : fallback);
    }
}
