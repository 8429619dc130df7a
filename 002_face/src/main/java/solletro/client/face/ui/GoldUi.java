package solletro.client.face.ui;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Gold/graphite chrome for the config overlay: beveled widgets (dark 1px
 * border, light rim, inner face), engraved headings, windows with a drop
 * shadow, tabs, toggles, sliders, scrollbars and keycaps.
 *
 * <p>{@link #bevel} is the one base draw; {@link #button}, {@link #toggle},
 * {@link #slider} and {@link #keycap} build on it. Colours are ARGB ints.
 */
public final class GoldUi {
    public static final int BACKDROP = 0x8C000000;
    public static final int WINDOW_EDGE = 0xFF1E1E1F;
    public static final int SHADOW = 0x59000000;
    public static final int TITLEBAR = 0xFFE4E6E6;
    public static final int TITLEBAR_EDGE = 0xFFB1B2B5;
    public static final int TITLE_INK = 0xFF1E1E1F;
    public static final int LETTERPRESS = 0x8CFFFFFF;
    public static final int RAIL = 0xFF313233;
    public static final int PANE = 0xFF48494A;
    public static final int ROW_HOVER = 0xFF505152;
    public static final int SEP = 0xFF323334;             //divider edge
    public static final int GROOVE_LIGHT = 0xFF5A5B5C;    //divider highlight (below)
    public static final int WELL = 0xFF1F2021;
    public static final int OFF_FILL = 0xFF2B2C2D;
    public static final int CARD = 0xFF3B3C3D;
    public static final int KNOB = 0xFFD0D1D4;
    public static final int KNOB_HI = 0xFFE3E4E6;
    public static final int TRACK = 0xFF2B2C2D;           //unfilled track
    public static final int TRACK_LIGHT = 0xFF3A3B3C;     //track top line (pairs with TRACK below)
    public static final int LABEL_PLATE = 0xB3161718;
    public static final int SCROLL_THUMB = 0x99B9BABD;
    public static final int SCROLL_THUMB_HOVER = KNOB;
    public static final int TEXT_1 = 0xFFFFFFFF;
    public static final int TEXT_2 = 0xFFD4D4D4;
    public static final int TEXT_3 = 0xFFBDBDBD;
    public static final int TEXT_DIS = 0xFF7E7F80;
    //command text of secondary buttons: dark ink on the light face
    public static final int BUTTON_INK = WINDOW_EDGE;

    //primary fill ramp: 50 lightest ... 700 darkest
    public static final int GOLD_50 = 0xFFFFF6D6;
    public static final int GOLD_100 = 0xFFFFE8A3;
    public static final int GOLD_200 = 0xFFFFD866;        //hover / focus ring
    public static final int GOLD_300 = 0xFFFFC93D;        //primary hover
    public static final int GOLD_400 = 0xFFF2B01E;        //primary at rest
    public static final int GOLD_500 = 0xFFD99A0C;        //active-state fill
    public static final int GOLD_600 = 0xFFA87406;
    public static final int GOLD_700 = 0xFF7A5207;        //deepest bevel shade
    public static final int GOLD_INK = 0xFF1B1405;

    //secondary (plain chrome) interaction states
    public static final int SECONDARY_HOVER = 0xFFDFE0E2;
    public static final int SECONDARY_PRESSED = 0xFFBDBEC1;

    /** Disabled primary face. */
    public static final int PRIMARY_DISABLED_FACE = 0xFF6E6A5C;
    /** Disabled primary ink. */
    public static final int PRIMARY_DISABLED_INK = 0xFF3A3830;

    /** Bevel colours for one element (outline, face, rim highlight, bottom shine, depth under it). */
    public record Bevel(int outline, int face, int highlight, int shine, int depth) {
        /** Same bevel, different face (hover/pressed/tint fills). */
        public Bevel withFace(int face) {
            return new Bevel(outline, face, highlight, shine, depth);
        }
    }

    //light (secondary) button/field/keycap
    public static final Bevel LIGHT =
            new Bevel(WINDOW_EDGE, KNOB, 0xFFECEDEE, 0xFFF7F7F9, 0xFF58585A);
    //primary button
    public static final Bevel GOLD =
            new Bevel(WINDOW_EDGE, GOLD_400, GOLD_200, GOLD_100, GOLD_700);
    //toggle and slider knobs
    public static final Bevel KNOB_BEVEL =
            new Bevel(WINDOW_EDGE, KNOB, 0xFFECEDEE, 0xFFF7F7F9, 0xFF5B5C5F);

    /** Lip thickness (2px) of raised elements. */
    public static final int LIP = 2;
    /** Toggle pill and knob sizes. */
    public static final int TOGGLE_W = 30;
    public static final int TOGGLE_H = 14;
    public static final int KNOB_W = 16;
    public static final int KNOB_H = 16;
    /** Slider track height and thumb size. */
    public static final int TRACK_H = 6;
    public static final int THUMB_W = 10;
    public static final int THUMB_H = 12;
    /** Width of the active tab's gold strip. */
    public static final int TAB_BAR = 3;

    //the menu title face is only used when its font definition ships
    //with the resources; detected by looking up the resource file
    private static final ResourceLocation TITLE_FONT =
            ResourceLocation.fromNamespaceAndPath("punchy", "menu_title");
    private static final ResourceLocation TITLE_FONT_FILE =
            ResourceLocation.fromNamespaceAndPath("punchy", "font/menu_title.json");

    private GoldUi() {
    }

    /**
     * Looks the font file up on every call, without the one-second cache MenuText uses. It returns
     * false while there is no client instance.
     */
    public static boolean menuFont() {
        Minecraft mc = Minecraft.getInstance();
        return mc != null
                && mc.getResourceManager().getResource(TITLE_FONT_FILE).isPresent();
    }

    /** Heading text: upper-cased in the menu title face when engraved. */
    public static Component heading(String s, boolean engraved) {
        if (!engraved) {
            return Component.literal(s);
        }
        // Locale.ROOT keeps the upper-casing the same under every system locale; a Turkish
        // default, for example, would turn "i" into a dotted capital.
        return Component.literal(
                s.toUpperCase(Locale.ROOT)).withStyle(
                style -> style.withFont(TITLE_FONT));
    }

    /** Clip a label with "..." to fit maxW. */
    public static String ellipsize(Font font, String s, int maxW) {
        if (MenuText.width(font, s) <= maxW) {
            return s;
        }
        String ellipsis = "...";
        // Room left for the head once the ellipsis is placed. When maxW is narrower than "..."
        // this is 0, so the result is "..." alone and can still exceed maxW. Example: a 40px limit
        // with "..." measuring 9px keeps 31px of text.
        int keep = Math.max(0, maxW - MenuText.width(font, ellipsis));
        return MenuText.plainSubstrByWidth(font, s, keep) + ellipsis;
    }

    /** Text with the letterpress line 1px below it. */
    public static void drawInk(GuiGraphics g, Font font, Component text,
                               int x, int y, int ink) {
        // The letterpress goes first so the ink covers it and only its lower 1px edge shows.
        MenuText.drawString(g, font, text, x, y + 1, LETTERPRESS, false);
        MenuText.drawString(g, font, text, x, y, ink, false);
    }

    /** 1px outline; boxes too small for an outline are filled. */
    public static void outline(GuiGraphics g, int x1, int y1, int x2, int y2, int color) {
        // Under 2px the opposite edges would overlap, so the box is filled instead.
        if (x2 - x1 < 2 || y2 - y1 < 2) {
            g.fill(x1, y1, x2, y2, color);
            return;
        }
        g.fill(x1, y1, x2, y1 + 1, color);
        g.fill(x1, y2 - 1, x2, y2, color);
        // Side strips stop 1px short of each end so no corner pixel is painted twice, which would
        // darken a translucent colour.
        g.fill(x1, y1 + 1, x1 + 1, y2 - 1, color);
        g.fill(x2 - 1, y1 + 1, x2, y2 - 1, color);
    }

    //gold ring around a focused widget; only shown when the last input
    //came from the keyboard, so a mouse user never sees a stray ring
    public static void focusRing(GuiGraphics g, int x1, int y1, int x2, int y2) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || !mc.getLastInputType().isKeyboard()) {
            return;
        }
        // Drawn 1px outside the given box so it does not cover the widget's own outline.
        outline(g, x1 - 1, y1 - 1, x2 + 1, y2 + 1, GOLD_200);
    }

    /** Engraved rule: shadow line + highlight under it. */
    public static void groove(GuiGraphics g, int x1, int x2, int y) {
        g.fill(x1, y, x2, y + 1, SEP);
        g.fill(x1, y + 1, x2, y + 2, GROOVE_LIGHT);
    }

    public static void vgroove(GuiGraphics g, int x, int y1, int y2) {
        g.fill(x, y1, x + 1, y2, SEP);
        g.fill(x + 1, y1, x + 2, y2, GROOVE_LIGHT);
    }

    /**
     * Beveled box: outline, highlight rim, bottom shine, face and a
     * {@code lip}-tall depth band under it. Pressed shifts the box down
     * by the lip and drops the depth band. Boxes too small for the rim
     * get a bare face.
     */
    public static void bevel(GuiGraphics g, int x1, int y1, int x2, int y2,
                             Bevel b, int lip, boolean pressed) {
        // Pressed lowers the top by the lip while the bottom stays at y2, so the box looks pushed
        // into its depth band.
        int top = pressed ? y1 + lip : y1;
        int drop = pressed ? 0 : lip;
        outline(g, x1, top, x2, y2, b.outline());
        int left = x1 + 1;
        int right = x2 - 1;
        int inTop = top + 1;
        // Example: y1=0, y2=16, lip 2, not pressed gives inTop=1 and bottom=13. That puts the face
        // on rows 2..11, shine on row 12, depth on rows 13..14 and the outline on rows 0 and 15.
        int bottom = y2 - 1 - drop;
        // The rim needs an inner area of at least 2x2 px; anything smaller gets the bare face
        // below.
        if (right - left >= 2 && bottom - inTop >= 2) {
            g.fill(left, inTop, right, inTop + 1, b.highlight());
            // The side rims end at bottom-1 so the shine row runs the full inner width beneath
            // them.
            g.fill(left, inTop + 1, left + 1, bottom - 1, b.highlight());
            g.fill(right - 1, inTop + 1, right, bottom - 1, b.highlight());
            g.fill(left, bottom - 1, right, bottom, b.shine());
            g.fill(left + 1, inTop + 1, right - 1, bottom - 1, b.face());
            if (drop > 0) {
                g.fill(left, bottom, right, y2 - 1, b.depth());
            }
        } else {
            //too small for the rim: bare face
            g.fill(left, inTop, right, y2 - 1, b.face());
        }
    }

    /** Window: shadow + edge + title bar + face. */
    public static void window(GuiGraphics g, int x1, int y1, int x2, int y2,
                              int headH, int face) {
        // The two offset passes of the translucent shadow stack darker where they overlap, close
        // to the window. Both go first so the window covers the rest.
        g.fill(x1 + 4, y1 + 4, x2 + 4, y2 + 4, SHADOW);
        g.fill(x1 + 2, y1 + 2, x2 + 2, y2 + 2, SHADOW);
        outline(g, x1, y1, x2, y2, WINDOW_EDGE);
        //title bar: light top, 2px edge at the bottom
        g.fill(x1 + 1, y1 + 1, x2 - 1, y1 + headH - 2, TITLEBAR);
        g.fill(x1 + 1, y1 + headH - 2, x2 - 1, y1 + headH, TITLEBAR_EDGE);
        // The face starts right under the title edge and stops 1px inside the outline.
        g.fill(x1 + 1, y1 + headH, x2 - 1, y2 - 1, face);
    }

    /** Gold (primary) or light (secondary) action button. */
    public static void button(GuiGraphics g, Font font, int x, int y, int w,
                              int h, Component label, boolean gold,
                              boolean hot, boolean enabled) {
        Bevel base = gold ? GOLD : LIGHT;
        // Disabled wins over hot, and only the face changes; rim, shine and depth stay from the
        // base bevel.
        int face = !enabled
                ? (gold ? PRIMARY_DISABLED_FACE : SECONDARY_PRESSED)
                : hot ? (gold ? GOLD_300 : SECONDARY_HOVER) : base.face();
        bevel(g, x, y, x + w, y + h, base.withFace(face), LIP, false);
        int ink = !enabled
                ? (gold ? PRIMARY_DISABLED_INK : TEXT_DIS)
                : (gold ? GOLD_INK : WINDOW_EDGE);
        // w-8 leaves 4px on each side of the label.
        Component clipped = MenuText.width(font, label) <= w - 8
                ? label
                : Component.literal(ellipsize(font, label.getString(), w - 8));
        int rw = MenuText.width(font, clipped);
        //centre the label on the face above the lip
        int lipTop = y + 1;
        // The label is centred between the outline and the depth band, with 8 taken as the glyph
        // height. Example: h=20 gives lipTop y+1 and lipBot y+17, so the text top lands at y+5.
        int lipBot = y + h - 1 - LIP;
        drawInk(g, font, clipped, x + (w - rw) / 2,
                lipTop + (lipBot - lipTop - 8) / 2, ink);
    }

    /**
     * Toggle: a TOGGLE_W×TOGGLE_H pill with a KNOB_W×KNOB_H knob at the
     * left (off) or right (on) end. The pill sits at the bottom of the
     * knob's box, so the knob overhangs it above.
     */
    public static void toggle(GuiGraphics g, int x, int y, boolean on,
                              boolean pressed) {
        // The pill sits KNOB_H - TOGGLE_H (2px) lower than the knob's box, so both share a bottom
        // edge.
        int ty = y + (KNOB_H - TOGGLE_H);
        int th = TOGGLE_H;
        int tx2 = x + TOGGLE_W;
        // Off, the knob covers x..x+16; on, it covers x+14..x+30, flush with the pill's right end.
        int knobX = on ? tx2 - KNOB_W : x;
        int knobX2 = knobX + KNOB_W;
        // Pill top and bottom edges are drawn only beside the knob, since the knob covers the
        // rest.
        g.fill(x, ty, knobX, ty + 1, WINDOW_EDGE);
        g.fill(knobX2, ty, tx2, ty + 1, WINDOW_EDGE);
        g.fill(x, ty + th - 1, knobX, ty + th, WINDOW_EDGE);
        g.fill(knobX2, ty + th - 1, tx2, ty + th, WINDOW_EDGE);
        // The end edge under the knob is skipped; the knob's own outline stands in for it.
        if (knobX > x) {
            g.fill(x, ty + 1, x + 1, ty + th - 1, WINDOW_EDGE);
        }
        if (knobX2 < tx2) {
            g.fill(tx2 - 1, ty + 1, tx2, ty + th - 1, WINDOW_EDGE);
        }
        if (on) {
            // A light row over darker gold, the same top-line pattern as the slider fill. It ends
            // at knobX, under the knob's left edge.
            g.fill(x + 1, ty + 1, knobX, ty + 2, GOLD_300);
            g.fill(x + 1, ty + 2, knobX, ty + th - 1, GOLD_500);
            //short bar marking the on side, drawn as pixels
            g.fill(x + 7, ty + 4, x + 8, ty + 10, GOLD_50);
        } else {
            g.fill(knobX2, ty + 1, tx2 - 1, ty + th - 1, TRACK);
            //small ring marking the off side
            int sx = x + 20;
            g.fill(sx + 1, ty + 4, sx + 4, ty + 5, TEXT_2);
            g.fill(sx + 1, ty + 9, sx + 4, ty + 10, TEXT_2);
            g.fill(sx, ty + 5, sx + 1, ty + 9, TEXT_2);
            g.fill(sx + 4, ty + 5, sx + 5, ty + 9, TEXT_2);
        }
        // The knob goes last so it overlaps the pill. Pressed only lightens its face and never
        // sinks it.
        bevel(g, knobX, y, knobX2, y + KNOB_H,
                KNOB_BEVEL.withFace(pressed ? KNOB_HI : KNOB), LIP, false);
    }

    /**
     * Slider: an outlined {@link #TRACK_H}-tall track with a gold fill
     * between the centre point and the value ({@code centerFrac} &lt; 0
     * fills from the left end), a small gold tick above the track at
     * {@code detentFrac}, and a THUMB_W×THUMB_H knob inset 5px so it
     * stays on the track. The knob lights up while hot or dragging and
     * is drawn pressed with a gold ring while dragging.
     */
    public static void slider(GuiGraphics g, int left, int right, int top,
                              float value, float centerFrac,
                              float detentFrac, boolean hot,
                              boolean dragging) {
        outline(g, left, top, right, top + TRACK_H, WINDOW_EDGE);
        // The thumb centre travels from left+5 to right-5. The floor of 1 keeps a range when the
        // slider is no wider than the thumb. Example: left 0, right 110 gives track 100, and value
        // 0.25 puts the centre at 30.
        float track = Math.max(1, (right - left) - THUMB_W);
        float valueC = left + THUMB_W / 2f + value * track;
        // A negative centerFrac anchors the fill at the inner left edge instead of a centre point.
        float centerC = centerFrac < 0f
                ? left + 1
                : left + THUMB_W / 2f + centerFrac * track;
        // Both fill ends are clamped inside the outline. With centerFrac 0.5 and value 0.25 on the
        // 110px example, the gold runs from 30 to 55.
        int ilo = Math.max(left + 1, Math.min(right - 1,
                Math.round(Math.min(centerC, valueC))));
        int ihi = Math.max(left + 1, Math.min(right - 1,
                Math.round(Math.max(centerC, valueC))));
        trackPart(g, left + 1, ilo, top, TRACK_LIGHT, TRACK); //beyond-left
        //filled span between centre and value
        trackPart(g, ilo, ihi, top, GOLD_300, GOLD_500);
        trackPart(g, ihi, right - 1, top, TRACK_LIGHT, TRACK); //beyond-right
        // The tick is 3px tall and ends 1px above the track.
        int tick = Math.round(left + THUMB_W / 2f + detentFrac * track);
        g.fill(tick, top - 4, tick + 1, top - 1, GOLD_600);
        //knob centred on the value
        int kx = Math.round(valueC - THUMB_W / 2f);
        // ky = top - 3, so the 12px thumb overhangs the 6px track by 3px above and below.
        int ky = top + TRACK_H / 2 - THUMB_H / 2;
        if (dragging) {
            // Starts at ky + LIP - 1 because a pressed bevel begins LIP lower, so the ring hugs
            // the sunken knob.
            outline(g, kx - 1, ky + LIP - 1, kx + THUMB_W + 1, ky + THUMB_H + 1, GOLD_200);
        }
        boolean lit = hot || dragging;
        bevel(g, kx, ky, kx + THUMB_W, ky + THUMB_H,
                KNOB_BEVEL.withFace(lit ? KNOB_HI : KNOB), LIP, dragging);
    }

    private static void trackPart(GuiGraphics g, int x1, int x2, int top,
                                  int light, int dark) {
        // Empty or reversed spans draw nothing, e.g. when the value sits on the centre.
        if (x2 <= x1) {
            return;
        }
        // One light row, then dark rows down to 1px above the bottom outline.
        g.fill(x1, top + 1, x2, top + 2, light);
        g.fill(x1, top + 2, x2, top + TRACK_H - 1, dark);
    }

    /**
     * Scrollbar: a {@link #WELL} track from {@code tTop} to {@code bot}
     * and a thumb from {@code py} to {@code pyEnd}, translucent at rest
     * and {@link #SCROLL_THUMB_HOVER} when hot.
     */
    public static void scrollbar(GuiGraphics g, int tx, int tTop, int bot,
                                 int tw, int py, int pyEnd, boolean hot) {
        g.fill(tx, tTop, tx + tw, bot, WELL);
        // The thumb is inset 1px on each side so the well shows beside it. py and pyEnd are used
        // as given.
        g.fill(tx + 1, py, tx + tw - 1, pyEnd,
                hot ? SCROLL_THUMB_HOVER : SCROLL_THUMB);
    }

    /** Tab: the selected tab gets the pane face with a gold strip at its
     * left edge; a hovered tab gets the hover wash. */
    public static void tab(GuiGraphics g, Font font, int x, int y, int width,
                           int height, String label, boolean selected,
                           boolean hot) {
        if (selected) {
            g.fill(x, y, x + width, y + 1, GROOVE_LIGHT);
            g.fill(x, y + 1, x + width, y + height - 1, PANE);
            g.fill(x, y + height - 1, x + width, y + height, SEP);
            // 3px matches TAB_BAR and is drawn over the left ends of the top and bottom lines.
            g.fill(x, y, x + TAB_BAR, y + height, GOLD_400);
        } else if (hot) {
            g.fill(x, y, x + width, y + height, ROW_HOVER);
        }
        // Leaves 7px of padding on each side of the text after the 3px strip.
        String shown = ellipsize(font, label, width - TAB_BAR - 14);
        MenuText.drawString(g, font, shown, x + TAB_BAR + 7, y + (height - 8) / 2,
                selected ? TEXT_1 : hot ? TEXT_1 : TEXT_2, false);
    }

    /** Keycap chip: a LIGHT bevel with the key label centred and clipped
     * on its face. */
    public static void keycap(GuiGraphics g, Font font, int x, int y, int w, int h,
                              String label) {
        // Caps under 14px get no lip, so bevel draws no depth band for them.
        int pad = h >= 14 ? LIP - 1 : 0; //taller caps carry a 1px lip
        bevel(g, x, y, x + w, y + h, LIGHT, pad, false);
        String shown = ellipsize(font, label, w - 6);
        int tw = MenuText.width(font, shown);
        //centre over the face above the lip
        int lipTop = y + 1;
        // Example: h=14 with a 1px lip gives lipTop y+1 and lipBot y+12, so the text top lands at
        // y+2.
        int lipBot = y + h - 1 - pad;
        drawInk(g, font, Component.literal(shown), x + (w - tw) / 2,
                lipTop + (lipBot - lipTop - 8) / 2, WINDOW_EDGE);
    }

}
