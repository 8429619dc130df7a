package solletro.client.face.ui;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * Menu body text helpers: when the menu body font definition is present
 * in the resources, text is measured, split and drawn in that face;
 * otherwise the default font is used unchanged.
 *
 * The presence check is cached and repeated at most once a second.
 */
public final class MenuText {
    private static final ResourceLocation FILE =
            ResourceLocation.tryParse("punchy:font/menu_body.json");
    private static final ResourceLocation FACE =
            ResourceLocation.tryParse("punchy:menu_body");
    private static final Style BODY =
            Style.EMPTY.withFont(MenuText.FACE);
    /**
     * 0 means the presence has never been checked.
     */
    private static long checked;
    private static boolean present;

    private MenuText() {
    }

    public static boolean on() {
        long now = System.nanoTime();
        // Re-checks at most once a second, so a resource change takes effect within about a
        // second. Times are compared as a difference because only differences of System.nanoTime
        // are meaningful.
        if (checked == 0L || now - checked > 1_000_000_000L) {
            checked = now;
            Minecraft mc = Minecraft.getInstance();
            // False while there is no client instance.
            present = mc != null
                    && mc.getResourceManager().getResource(MenuText.FILE).isPresent();
        }
        return present;
    }

    /** A literal in the menu body face. */
    public static Component body(String s) {
        return on()
                ? Component.literal(s).withStyle(MenuText.BODY)
                : Component.literal(s);
    }

    //wraps the component in a parent carrying the body face
    public static Component body(Component text) {
        // Wrapping instead of restyling leaves the component untouched. Its parts inherit the body
        // face only where they set no font of their own.
        return on()
                ? Component.empty().withStyle(MenuText.BODY).append(text)
                : text;
    }

    /** Components get the body face; other text is returned as is. */
    public static FormattedText body(FormattedText text) {
        // Non-component text passes through unchanged even when the face is present.
        if (on() && text instanceof Component c) {
            return body(c);
        }
        return text;
    }

    /** A pre-split line: characters in the default font are moved to the
     * body face, other fonts are kept. */
    public static FormattedCharSequence body(FormattedCharSequence text) {
        if (!on()) {
            return text;
        }
        // Restyling happens lazily, per code point, each time the sequence is read.
        return sink -> text.accept(
                (index, style, codePoint) -> sink.accept(index, face(style), codePoint));
    }

    private static Style face(Style style) {
        // Only the default font is swapped, so explicitly chosen fonts survive.
        return Style.DEFAULT_FONT.equals(style.getFont())
                ? style.withFont(MenuText.FACE)
                : style;
    }

    public static int width(Font font, String text) {
        // Measured through body so the width matches what drawString renders.
        return on() ? font.width(MenuText.body(text)) : font.width(text);
    }

    public static int width(Font font, FormattedText text) {
        return font.width(MenuText.body(text));
    }

    public static List<FormattedCharSequence> split(Font font, FormattedText text, int maxWidth) {
        return font.split(MenuText.body(text), maxWidth);
    }

    public static String plainSubstrByWidth(Font font, String text, int maxWidth) {
        // The splitter gets the body style so clipping uses the same widths as drawing.
        return on()
                ? font.getSplitter().plainHeadByWidth(text, maxWidth, MenuText.BODY)
                : font.plainSubstrByWidth(text, maxWidth);
    }

    public static int drawString(GuiGraphics g, Font font, String text, int x, int y,
            int color, boolean dropShadow) {
        return on()
                ? g.drawString(font, MenuText.body(text), x, y, color, dropShadow)
                : g.drawString(font, text, x, y, color, dropShadow);
    }

    public static int drawString(GuiGraphics g, Font font, Component text, int x, int y,
            int color, boolean dropShadow) {
        return g.drawString(font, MenuText.body(text), x, y, color, dropShadow);
    }

    public static int drawString(GuiGraphics g, Font font, FormattedCharSequence text, int x,
            int y, int color, boolean dropShadow) {
        return g.drawString(font, MenuText.body(text), x, y, color, dropShadow);
    }
}
