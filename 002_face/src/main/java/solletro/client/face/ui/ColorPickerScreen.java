/*
 * Edits one RGB colour in a sheet drawn over its parent screen. It holds the colour as hue,
 * saturation and brightness floats and pushes every change straight to the apply callback. Presses
 * and drags on the square, hue bar or sampled face go through pickAt, while swatch clicks and hex
 * typing go through set. Both paths rewrite the hex field with the typing flag raised, so its
 * responder does not feed the value back. init must run before render or input, because it
 * computes all geometry and creates the hex field and buttons.
 */
package solletro.client.face.ui;

import java.util.List;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import solletro.client.face.ui.input.MouseButtonEvent;

/**
 * A colour dialog: saturation/brightness square, hue bar, hex field and preset
 * swatches, plus an optional sampler that picks from an 8x8 skin face. Every
 * change is applied live; cancel reverts it.
 */
public final class ColorPickerScreen extends PortScreen {
    private static final int TITLE_H = 29;
    /**
     * Side of both the saturation/brightness square and the face grid, in GUI pixels. Positions
     * are mapped with 127 (SQUARE - 1), so the last pixel column maps to exactly 1.
     */
    private static final int SQUARE = 128;
    private static final int BAR = 12;
    private static final int GAP = 6;
    private static final int HEX_W = 56;

    private final Screen parent;
    /**
     * Plain RGB with alpha removed; cancel re-applies it and render shows it under the current
     * colour.
     */
    private final int original;
    private final IntConsumer apply;
    private final List<Integer> presets;
    private final Runnable automatic;
    private final Component automaticLabel;
    private Runnable cancelAction;
    private Supplier<int[]> clear;
    /**
     * The supplier's result captured in init; render dims around this same box, so layout and
     * dimming agree until the next init.
     */
    private int[] clearBox;
    private boolean menuFont;

    // Current colour in HSB.
    private float hue;
    private float sat;
    private float bright;

    private int left;
    private int top;
    private int right;
    private int bottom;
    private int squareX;
    private int squareY;
    private int barX;
    private int sampleX;
    private int hexRight;
    private int swatchY;
    /**
     * Swatch side, set to BAR in init; the 15 px pitch leaves a 3 px gap between swatches.
     */
    private int swatch;
    private EditBox hex;
    private Button done;
    private Button cancel;
    private Button auto;

    // Sampled face texels (8x8), and whether they are shown instead of the square.
    private int[] face;
    private boolean fromSkin;

    /**
     * Set only by a press in pickAt and reset on any release, so a drag keeps controlling what was
     * pressed even after the cursor leaves it.
     */
    private int dragging; // 0 none, 1 square, 2 bar, 3 face
    /**
     * Raised while this class writes the hex field itself, so the responder skips that echo
     * instead of calling set a second time.
     */
    private boolean typing;

    public ColorPickerScreen(
            Screen parent,
            Component title,
            int current,
            List<Integer> presets,
            IntConsumer apply,
            Runnable automatic,
            Component automaticLabel
    ) {
        super(title);
        this.parent = parent;
        // Alpha is dropped, e.g. 0xFF3366CC becomes 0x3366CC.
        this.original = current & 0x00FFFFFF;
        this.apply = apply;
        this.presets = presets;
        this.automatic = automatic;
        this.automaticLabel = automaticLabel;
        float[] hsb = java.awt.Color.RGBtoHSB(this.original >> 16 & 0xFF, this.original >> 8 & 0xFF, this.original & 0xFF, null);
        this.hue = hsb[0];
        this.sat = hsb[1];
        this.bright = hsb[2];
    }

    /** The area the dialog must not cover, as {x0, y0, x1, y1} in scaled GUI coordinates. */
    public ColorPickerScreen keepClear(Supplier<int[]> clear) {
        this.clear = clear;
        return this;
    }

    /** Revert handler, for a caller that needs the live apply undone on cancel. */
    public ColorPickerScreen onCancel(Runnable cancel) {
        this.cancelAction = cancel;
        return this;
    }

    /**
     * Hand the dialog 64 face texels to pick from; the layout switch swaps
     * between them and the colour square. Shorter arrays are ignored.
     */
    public ColorPickerScreen sampleFrom(int[] texels) {
        // The array is cloned, so later writes by the caller do not change the sampled face; only
        // the first 64 entries are ever read.
        this.face = texels != null && texels.length >= 64 ? texels.clone() : null;
        return this;
    }

    @Override
    protected void init() {
        menuFont = GoldUi.menuFont();
        if (parent != null && (parent.width != this.width || parent.height != this.height)) {
            // Keep the parent laid out for the size it is drawn at behind us.
            parent.resize(this.minecraft, this.width, this.height);
        }
        // The sheet is at most 334 x 217 and shrinks to keep a 6 px margin on each side of small
        // screens.
        int sheetWidth = Math.min(this.width - 12, 328 + 6);
        int sheetHeight = Math.min(this.height - 12, 184 + 33);
        this.left = (this.width - sheetWidth) / 2;
        // Re-read the box on every layout and place the sheet on its wider side.
        this.clearBox = this.clear == null ? null : this.clear.get();
        // A box whose x1 is not greater than its x0 counts as empty, and the sheet stays centred.
        if (this.clearBox != null && this.clearBox[2] > this.clearBox[0]) {
            // Places the sheet GAP px to the right of the box when there is at least as much room
            // there, otherwise to its left, then clamps it to the 6 px margin. Example: width 400
            // and box x 100..150 give 250 >= 100 and want 156, which is clamped to 400 - 6 - 334 =
            // 60.
            boolean beside = this.width - this.clearBox[2] >= this.clearBox[0];
            int want = beside ? this.clearBox[2] + GAP : this.clearBox[0] - GAP - sheetWidth;
            this.left = Math.max(6, Math.min(this.width - 6 - sheetWidth, want));
        }
        this.top = (this.height - sheetHeight) / 2;
        this.right = this.left + sheetWidth;
        this.bottom = this.top + sheetHeight;

        this.squareX = this.left + 10;
        this.squareY = this.top + TITLE_H + 8;
        this.barX = this.squareX + SQUARE + GAP;
        // The right column starts after the square, the gap, the bar, another gap and 4 px:
        // squareX + 156.
        this.sampleX = this.barX + BAR + GAP + 4;
        // With a face to sample, the hex field shares its row with the skin switch.
        this.hexRight = this.face == null
                ? this.right - 10
                : Math.min(this.right - 10, this.sampleX + HEX_W);

        // Inset 4 px inside the well that render draws from squareY + 40 to squareY + 58.
        this.hex = new EditBox(this.font, this.sampleX + 4, this.squareY + 44, this.hexRight - this.sampleX - 8, 12,
                Component.literal("hex"));
        this.hex.setBordered(false);
        // Seven characters fit a '#' plus six hex digits.
        this.hex.setMaxLength(7);
        this.hex.setValue(hexOf(rgb()));
        // Only exactly six digits, with or without a leading '#', are applied. set is called with
        // syncHex false so the text the user typed is not rewritten under them.
        this.hex.setResponder(text -> {
            if (this.typing) {
                return;
            }
            String digits = text.startsWith("#") ? text.substring(1) : text;
            if (digits.length() == 6) {
                try {
                    set(Integer.parseInt(digits, 16), false);
                } catch (NumberFormatException ignored) {
                    // not a hex number yet
                }
            }
        });
        addRenderableWidget(this.hex);

        this.swatchY = this.squareY + 64;
        // Swatches sit on a 15 px pitch, wrapped to the width available.
        int perRow = Math.max(1, (this.right - 10 - this.sampleX + 3) / 15);
        this.swatch = BAR;
        // Ceiling division; an empty preset list gives zero rows, and the buttons move up
        // accordingly.
        int rows = (this.presets.size() + perRow - 1) / perRow;
        int buttonY = this.swatchY + rows * 15 + 6;
        int buttonsRight = this.right - 10;
        // Cancel gets this width and Done gets the rest after GAP, so together they fill to
        // buttonsRight; on odd widths Done is one pixel wider.
        int half = (buttonsRight - this.sampleX - GAP) / 2;
        // The skin switch only exists when a face was supplied.
        if (this.face != null) {
            addRenderableWidget(Button.builder(skinLabel(), button -> {
                this.fromSkin = !this.fromSkin;
                button.setMessage(skinLabel());
            }).bounds(this.hexRight + 4, this.squareY + 40, Math.max(0, this.right - 10 - (this.hexRight + 4)), 18).build());
        }
        // This button runs its callback and closes without re-applying anything, and pushes Cancel
        // and Done down one row.
        if (this.automatic != null) {
            this.auto = addRenderableWidget(Button.builder(this.automaticLabel, button -> {
                this.automatic.run();
                close();
            }).bounds(this.sampleX, buttonY, buttonsRight - this.sampleX, 20).build());
            buttonY += 24;
        }
        this.cancel = addRenderableWidget(Button.builder(Component.translatableWithFallback("gui.cancel", "Cancel"),
                button -> revert())
                .bounds(this.sampleX, buttonY, half, 20).build());
        this.done = addRenderableWidget(Button.builder(
                Component.translatableWithFallback("punchy_moves.ui.done", "Done"), button -> close())
                .bounds(this.sampleX + half + GAP, buttonY, buttonsRight - this.sampleX - half - GAP, 20).build());
    }

    private void revert() {
        // A supplied handler replaces the default revert to the original colour; either way the
        // screen then returns to the parent.
        if (this.cancelAction != null) {
            this.cancelAction.run();
        } else {
            this.apply.accept(this.original);
        }
        close();
    }

    private Component skinLabel() {
        // The button names the picker it leads TO, like every layout switch.
        return this.fromSkin
                ? Component.translatableWithFallback("punchy_moves.ui.color_square", "Color square")
                : Component.translatableWithFallback("punchy_moves.ui.from_skin", "From your skin");
    }

    /**
     * The face texel under the cursor, using the same geometry the face is
     * drawn with, or -1 outside it and on a transparent texel.
     */
    private int texelAt(double x, double y) {
        if (!this.fromSkin || this.face == null
                || x < this.squareX || x >= this.squareX + SQUARE
                || y < this.squareY || y >= this.squareY + SQUARE) {
            return -1;
        }
        int cell = 16; // the painter's cell size
        // Example: a cursor 40 px right of and 20 px below the square's corner gives row 1, column
        // 2, index 10.
        int index = (int) ((y - this.squareY) / cell) * 8 + (int) ((x - this.squareX) / cell);
        // A texel counts as transparent only when its alpha byte is zero.
        return this.face[index] >>> 24 == 0 ? -1 : index;
    }

    private int rgb() {
        return java.awt.Color.HSBtoRGB(this.hue, this.sat, this.bright) & 0x00FFFFFF;
    }

    /**
     * Shared path for swatches, hex input and face picks. It converts to HSB, applies the masked
     * colour, and optionally rewrites the hex field with typing raised.
     */
    private void set(int rgb, boolean syncHex) {
        float[] hsb = java.awt.Color.RGBtoHSB(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF, null);
        // Greys report hue 0; keep the previous hue for them.
        if (hsb[1] > 0f) {
            this.hue = hsb[0];
        }
        this.sat = hsb[1];
        this.bright = hsb[2];
        this.apply.accept(rgb & 0x00FFFFFF);
        if (syncHex && this.hex != null) {
            this.typing = true;
            this.hex.setValue(hexOf(rgb));
            this.typing = false;
        }
    }

    /**
     * Used after pickAt changed the HSB floats directly, so only the callback and the hex field
     * need updating.
     */
    private void pickFromHsb() {
        int rgb = rgb();
        this.apply.accept(rgb);
        this.typing = true;
        this.hex.setValue(hexOf(rgb));
        this.typing = false;
    }

    static String hexOf(int rgb) {
        // Always six upper-case digits, e.g. 0xABC becomes #000ABC.
        return String.format("#%06X", rgb & 0x00FFFFFF);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (this.parent != null) {
            // Coordinates -1, -1 keep the parent from showing hover states under the dialog.
            this.parent.render(graphics, -1, -1, partialTick);
        }
        // Dim everything except the keep-clear box.
        int[] clear = this.clearBox;
        if (clear != null && clear[2] > clear[0]) {
            int dim = GoldUi.BACKDROP;
            // Four fills cover the bands above and below the box and the strips to its left and
            // right, leaving the box itself undimmed.
            graphics.fill(0, 0, this.width, clear[1], dim);
            graphics.fill(0, clear[3], this.width, this.height, dim);
            graphics.fill(0, clear[1], clear[0], clear[3], dim);
            graphics.fill(clear[2], clear[1], this.width, clear[3], dim);
        } else {
            graphics.fill(0, 0, this.width, this.height, GoldUi.BACKDROP);
        }
        GoldUi.window(graphics, this.left, this.top, this.right, this.bottom, TITLE_H, GoldUi.PANE);
        GoldUi.drawInk(graphics, this.font,
                GoldUi.heading(GoldUi.ellipsize(this.font, this.title.getString(), this.right - this.left - 24), this.menuFont),
                this.left + 12, this.top + 10, GoldUi.TITLE_INK);

        if (this.fromSkin) {
            // The face, 8x8 cells of the same size texelAt uses.
            int cell = 16;
            for (int i = 0; i < 64; i++) {
                int cx = this.squareX + (i % 8) * cell;
                int cy = this.squareY + (i / 8) * cell;
                int raw = this.face[i];
                // Only alpha zero is treated as transparent; partially transparent texels are
                // drawn fully opaque.
                int colour = raw >>> 24 == 0
                        // Transparent texels get a checkerboard.
                        ? ((i + i / 8) % 2 == 0 ? 0xFF2B2C2D : 0xFF323334)
                        : 0xFF000000 | raw;
                graphics.fill(cx, cy, cx + cell, cy + cell, colour);
            }
            GoldUi.outline(graphics, this.squareX - 1, this.squareY - 1, this.squareX + SQUARE + 1,
                    this.squareY + SQUARE + 1, GoldUi.WINDOW_EDGE);
            int under = texelAt(mouseX, mouseY);
            if (under >= 0) {
                int cx = this.squareX + (under % 8) * cell;
                int cy = this.squareY + (under / 8) * cell;
                GoldUi.outline(graphics, cx, cy, cx + cell, cy + cell, GoldUi.GOLD_200);
            }
        } else {
            for (int x = 0; x < SQUARE; x++) {
                // Each column runs from the hue at saturation x/127 and full brightness at the top
                // down to black, the same mapping pickAt uses.
                int top = 0xFF000000 | java.awt.Color.HSBtoRGB(this.hue, x / 127f, 1f);
                graphics.fillGradient(this.squareX + x, this.squareY, this.squareX + x + 1, this.squareY + SQUARE,
                        top, 0xFF000000);
            }
            GoldUi.outline(graphics, this.squareX - 1, this.squareY - 1, this.squareX + SQUARE + 1, this.squareY + SQUARE + 1,
                    GoldUi.WINDOW_EDGE);
            int cx = this.squareX + Math.round(this.sat * 127);
            // Inverts pickAt's mapping, so the marker sits exactly where the colour would be
            // picked.
            int cy = this.squareY + Math.round((1f - this.bright) * 127);
            // A black ring on bright colours and a white ring on dark ones keeps the marker
            // visible.
            GoldUi.outline(graphics, cx - 3, cy - 3, cx + 4, cy + 4, this.bright > 0.5f ? 0xFF000000 : 0xFFFFFFFF);

            int ySegments = 6;
            // 128 / 6 gives 21 px segments, covering 126 px; the last segment is stretched to end
            // at 128.
            int segment = SQUARE / ySegments;
            for (int i = 0; i < ySegments; i++) {
                int y0 = this.squareY + i * segment;
                int y1 = i == ySegments - 1 ? this.squareY + SQUARE : y0 + segment;
                // Six linear gradients between sixth-of-a-turn hues approximate the full hue ring
                // from red back to red.
                graphics.fillGradient(this.barX, y0, this.barX + BAR, y1,
                        0xFF000000 | java.awt.Color.HSBtoRGB(i / (float) ySegments, 1f, 1f),
                        0xFF000000 | java.awt.Color.HSBtoRGB((i + 1) / (float) ySegments, 1f, 1f));
            }
            GoldUi.outline(graphics, this.barX - 1, this.squareY - 1, this.barX + BAR + 1, this.squareY + SQUARE + 1,
                    GoldUi.WINDOW_EDGE);
            int barY = this.squareY + Math.round(this.hue * 127);
            graphics.fill(this.barX - 2, barY - 1, this.barX + BAR + 2, barY + 1, 0xFFFFFFFF);
        }

        // Current colour above the original one, then the hex field's background.
        int sampleRight = this.right - 10;
        // The square is drawn from hue, saturation and brightness, so its current colour is
        // recomputed from them rather than stored.
        graphics.fill(this.sampleX, this.squareY, sampleRight, this.squareY + 18, 0xFF000000 | rgb());
        graphics.fill(this.sampleX, this.squareY + 18, sampleRight, this.squareY + 34, 0xFF000000 | this.original);
        GoldUi.outline(graphics, this.sampleX - 1, this.squareY - 1, sampleRight + 1, this.squareY + 35, GoldUi.WINDOW_EDGE);
        graphics.fill(this.sampleX, this.squareY + 40, this.hexRight, this.squareY + 58, GoldUi.WELL);

        // Must match the formula in init and mouseClicked, or the drawn swatches and the click
        // targets drift apart.
        int perRow = Math.max(1, (this.right - 10 - this.sampleX + 3) / 15);
        int current = rgb();
        for (int i = 0; i < this.presets.size(); i++) {
            int sx = this.sampleX + (i % perRow) * 15;
            int sy = this.swatchY + (i / perRow) * 15;
            int colour = this.presets.get(i);
            graphics.fill(sx, sy, sx + this.swatch, sy + this.swatch, 0xFF000000 | colour);
            // A swatch equal to the current colour is outlined in gold.
            GoldUi.outline(graphics, sx - 1, sy - 1, sx + this.swatch + 1, sy + this.swatch + 1,
                    colour == current ? GoldUi.GOLD_200 : GoldUi.WINDOW_EDGE);
        }
        // super.render is not called, so the hex field and each button are drawn here directly.
        this.hex.render(graphics, mouseX, mouseY, partialTick);
        for (GuiEventListener child : children()) {
            if (child instanceof Button button) {
                GoldUi.button(graphics, this.font, button.getX(), button.getY(), button.getWidth(), button.getHeight(),
                        button == this.done ? GoldUi.heading(button.getMessage().getString(), this.menuFont)
                                : button.getMessage(),
                        button == this.done, button.isMouseOver(mouseX, mouseY), button.active);
            }
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        // Only the left button picks; other buttons go straight to the widgets.
        if (click.button() == 0) {
            if (pickAt(click.x(), click.y(), true)) {
                return true;
            }
            // A press outside the square and bar falls through to the swatches and then to the
            // widgets.
            int perRow = Math.max(1, (this.right - 10 - this.sampleX + 3) / 15);
            for (int i = 0; i < this.presets.size(); i++) {
                int sx = this.sampleX + (i % perRow) * 15;
                int sy = this.swatchY + (i / perRow) * 15;
                if (click.x() >= sx && click.x() < sx + this.swatch && click.y() >= sy && click.y() < sy + this.swatch) {
                    set(this.presets.get(i), true);
                    return true;
                }
            }
        }
        return super.mouseClicked(click, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double dx, double dy) {
        // A drag only picks after a press that grabbed the square, bar or face.
        if (this.dragging != 0 && pickAt(click.x(), click.y(), false)) {
            return true;
        }
        return super.mouseDragged(click, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        this.dragging = 0;
        return super.mouseReleased(click);
    }

    private boolean pickAt(double mx, double my, boolean grab) {
        boolean inSquare = mx >= this.squareX && mx < this.squareX + SQUARE
                && my >= this.squareY && my < this.squareY + SQUARE;
        // The bar's hit area is 2 px wider on each side, matching the marker line, and is disabled
        // while the face is shown.
        boolean inBar = !this.fromSkin && mx >= this.barX - 2 && mx < this.barX + BAR + 2
                && my >= this.squareY && my < this.squareY + SQUARE;
        if (grab) {
            // Only the press decides what a following drag controls.
            this.dragging = inSquare ? (this.fromSkin ? 3 : 1) : inBar ? 2 : 0;
        }
        if (this.dragging == 3) {
            // Off the face or on a transparent texel nothing is picked.
            int under = texelAt(mx, my);
            if (under >= 0) {
                set(this.face[under] & 0x00FFFFFF, true);
            }
            // The drag is consumed even when nothing was picked, so it never reaches the widgets.
            return true;
        }
        if (this.dragging == 1) {
            // Example: a press 64 px into the square sets saturation to 64/127, about 0.50.
            this.sat = clamp((float) (mx - this.squareX) / 127);
            this.bright = 1f - clamp((float) (my - this.squareY) / 127);
        } else if (this.dragging == 2) {
            this.hue = clamp((float) (my - this.squareY) / 127);
            // Give a near-white some saturation so the hue change shows.
            if (this.sat < 0.05f && this.bright > 0.95f) {
                this.sat = 0.6f;
            }
        } else {
            // Nothing was grabbed, so the caller passes the event to the widgets.
            return false;
        }
        pickFromHsb();
        return true;
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The parent is drawn behind in render.
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        // Close requests such as Escape keep the live colour, like Done, instead of reverting it.
        close();
    }

    private void close() {
        if (this.minecraft != null) {
            // Shows the parent again; a null parent leaves no screen open.
            this.minecraft.setScreen(this.parent);
        }
    }
}
