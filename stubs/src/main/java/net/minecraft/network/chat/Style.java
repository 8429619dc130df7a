package net.minecraft.network.chat;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft 1.21.1's Style: the font and colour of a run of text. */
public final class Style {
    public static final ResourceLocation DEFAULT_FONT = ResourceLocation.withDefaultNamespace("default");
    public static final Style EMPTY = new Style(null, null);

    private final ResourceLocation font;
    private final Integer color;

    private Style(ResourceLocation font, Integer color) {
        this.font = font;
        this.color = color;
    }

    public ResourceLocation getFont() { return font == null ? DEFAULT_FONT : font; }
    /**
     * The raw RGB integer, where the game gives a TextColor.
     */
    public Integer getColor() { return color; }
    public Style withFont(ResourceLocation font) { return new Style(font, color); }
    public Style withColor(int rgb) { return new Style(font, rgb); }

    /** This style, with what it leaves unset taken from the other. */
    public Style applyTo(Style other) {
        return new Style(font != null ? font : other.font, color != null ? color : other.color);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Style style && Objects.equals(font, style.font) && Objects.equals(color, style.color);
    }

    @Override
    public int hashCode() { return Objects.hash(font, color); }
}
