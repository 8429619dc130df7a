package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Stand-in for Minecraft 1.21.1's GuiGraphics: no renderer, so every fill and every string drawn
 * is recorded, in order, for whoever looks.
 */
public class GuiGraphics {
    /** One drawing call: a fill (text null), a gradient (the second colour set), or a string at x1, y1. */
    public record Drawn(int x1, int y1, int x2, int y2, int color, int color2, String text) {}

    private final List<Drawn> drawn = new ArrayList<>();
    private final PoseStack pose = new PoseStack();
    private final int guiWidth;
    private final int guiHeight;

    public GuiGraphics(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public List<Drawn> drawn() { return drawn; }
    public PoseStack pose() { return pose; }
    public int guiWidth() { return guiWidth; }
    public int guiHeight() { return guiHeight; }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        // Coordinates are recorded as given and the pose stack is ignored, whereas Minecraft
        // transforms them by the current pose.
        drawn.add(new Drawn(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color, color, null));
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        drawn.add(new Drawn(x1, y1, x2, y2, colorFrom, colorTo, null));
    }

    /** Draws a string; returns the x where it ends. */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        drawn.add(new Drawn(x, y, x + font.width(text), y + font.lineHeight, color, color, text));
        // The shadow is neither drawn nor counted; Minecraft returns one pixel further when
        // dropShadow is set.
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        drawn.add(new Drawn(x, y, x + font.width(text), y + font.lineHeight, color, color, text.getString()));
        return x + font.width(text);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        StringBuilder plain = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            plain.appendCodePoint(codePoint);
            return true;
        });
        drawn.add(new Drawn(x, y, x + font.width(text), y + font.lineHeight, color, color, plain.toString()));
        return x + font.width(text);
    }
}
