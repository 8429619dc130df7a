/*
 * Builds one row per setting in init(); each row reads the look through part() and saves through
 * with(), which rebuilds the records along a dotted path and hands the new look to FaceSettings
 * under the worn skin's key. render() draws the preview, the visible window of rows from first,
 * and a scrollbar. The mouse handlers route clicks in a row's control box to that row, and drags
 * to the held slider or to the scrollbar. Reaction looks are rows too, stored per reaction rather
 * than in the look, and they are listed even with no player.
 */
package solletro.client.face;

import java.lang.reflect.RecordComponent;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;

import solletro.client.face.ui.ColorPickerScreen;
import solletro.client.face.ui.GoldUi;
import solletro.client.face.ui.MenuText;
import solletro.client.face.ui.PortScreen;
import solletro.client.face.ui.input.MouseButtonEvent;

/**
 * The face page of the optional menu mod: your own look for the skin you wear, as
 * {@link FaceSettings} keeps it under {@link FaceSkins#ownSkinKey()}, one row a setting beside a
 * preview of your avatar, and the look each reaction shows. Every change is saved as it is made.
 */
public final class FaceMenu extends PortScreen {
    /** The page's id with the menu mod. */
    public static final String PAGE = "face";
    private static final int TITLE_H = 29;
    private static final int ROW = 20;
    private static final int CONTROL = 110;
    private static final int PREVIEW_W = 56;
    private static final List<Integer> PRESETS = List.of(0xFFFFFF, 0x000000, 0xFF5555, 0xFFAA00, 0xFFFF55,
            0x55FF55, 0x55FFFF, 0x5555FF, 0xAA00AA, 0xFF77BB);

    private final Screen parent;
    private final List<Row> rows = new ArrayList<>();
    /** The settings key of the skin you wear, or null with no player. */
    private String key;
    private boolean menuFont;
    private int left;
    private int top;
    private int right;
    private int bottom;
    private int listX;
    private int listY;
    private int listRight;
    /** How many rows fit, and the first one shown. */
    private int shown;
    private int first;
    private Slider dragging;
    private boolean scrolling;

    private FaceMenu(Screen parent) {
        super(Component.translatableWithFallback("punchy_moves.ui.face", "Face"));
        this.parent = parent;
    }

    /**
     * Registers the page with the menu mod, found by its class name as the start found it; only
     * called when that mod is there.
     */
    public static void register() {
        // Found by name and called reflectively, so this class needs no compile-time link to the
        // menu mod; a missing class or method logs a warning.
        try {
            Class.forName("punchy.client.menu.api.PunchyMenus").getMethod("register", String.class, Function.class)
                    .invoke(null, PAGE, (Function<Screen, Screen>) FaceMenu::new);
        } catch (ReflectiveOperationException e) {
            FaceLog.warn("the menu mod takes no page: " + e);
        }
    }

    @Override
    protected void init() {
        menuFont = GoldUi.menuFont();
        // The sheet is at most 400 wide, with 6-pixel margins; rows start right of the 56-wide
        // preview.
        int sheet = Math.min(width - 12, 400);
        left = (width - sheet) / 2;
        right = left + sheet;
        top = 6;
        bottom = height - 6;
        listX = left + 8 + PREVIEW_W + 10;
        listY = top + TITLE_H + 6;
        // The scrollbar goes right of the rows.
        listRight = right - 18;
        // As many rows as fit between the list top and the Done button's strip, never fewer than
        // 1.
        shown = Math.max(1, (bottom - 34 - listY) / ROW);
        // key is re-read at every init, so the rows edit the look of the skin worn now.
        key = FaceSkins.ownSkinKey();
        // Rows are rebuilt from scratch on every init, a resize included; first survives and is
        // clamped below.
        rows.clear();
        // Without a player there is no look to edit, only the reactions' looks.
        if (key != null) {
            rows.add(new Toggle("hat_layer", "Hat layer", () -> FaceSettings.hatLayer(key),
                    () -> FaceSettings.setHatLayer(key, !FaceSettings.hatLayer(key))));
            rows.add(new Slider("strength", "Strength", 0.1f, 2f, 0.05f));
            toggle("pulse", "Pulse");
            toggle("nightOnly", "Only at night");
            toggle("overHat", "Over the hat");
            toggle("brows", "Eyebrows");
            rows.add(new Color("lineColor", "Line color", true));
            rows.add(new Color("rightLid", "Right lid color", true));
            rows.add(new Color("leftLid", "Left lid color", true));
            rows.add(new Choice("sparkle", "Sparkle", () -> FaceStyle.SPARKLES, () -> (String) get("sparkle"),
                    kind -> set("sparkle", kind)));
            rows.add(new Color("sparkleColor", "Sparkle color", false));
            toggle("manner.blush", "Blush");
            rows.add(new Color("manner.blushColor", "Blush color", true));
            // The look stores rings as an index into RING_MODES; the row shows and sets the mode's
            // name.
            rows.add(new Choice("manner.rings", "Under the eyes", () -> FaceStyle.Manner.RING_MODES,
                    () -> FaceStyle.Manner.RING_MODES.get((Integer) get("manner.rings")),
                    mode -> set("manner.rings", FaceStyle.Manner.RING_MODES.indexOf(mode))));
            rows.add(new Color("manner.ringColor", "Ring color", true));
            rows.add(new Slider("manner.intensity", "Intensity", FaceStyle.Manner.MIN_INTENSITY,
                    FaceStyle.Manner.MAX_INTENSITY, 0.05f));
            rows.add(new Slider("manner.personality.blush", "Blush at rest", 0f, 1f, 0.05f));
            eyeRows("right", "Right eye");
            eyeRows("left", "Left eye");
        }
        for (FaceReactions.Reaction reaction : FaceReactions.ALL) {
            String id = reaction.id();
            // The label is the id with its first letter raised, followed by look.
            rows.add(new Choice("trigger." + id, id.substring(0, 1).toUpperCase(Locale.ROOT) + id.substring(1) + " look",
                    () -> {
                        // null first: the pack's or the built-in look
                        List<String> looks = new ArrayList<>();
                        // null leads the list, so stepping round reaches the default again.
                        looks.add(null);
                        looks.addAll(FaceLibrary.lookNames());
                        return looks;
                    }, () -> FaceSettings.triggerLook(id), look -> FaceSettings.setTriggerLook(id, look)));
        }
        // Keeps first within range after a rebuild: 30 rows with 10 shown allow 0 to 20, and with
        // fewer rows than shown, only 0.
        first = Math.max(0, Math.min(first, rows.size() - shown));
        addRenderableWidget(Button.builder(Component.translatableWithFallback("punchy_moves.ui.done", "Done"),
                button -> onClose()).bounds(right - 90, bottom - 28, 80, 20).build());
    }

    private void eyeRows(String eye, String name) {
        rows.add(new Slider(eye + ".glow", name + " glow", 0f, 15f, 1f));
        // The effect bits, 1 to 8, each with its strength.
        String[] effects = {"bloom", "glare", "trail", "tracer"};
        for (int i = 0; i < effects.length; i++) {
            // Bits 1, 2, 4 and 8 stand for bloom, glare, trail and tracer; the toggle flips its
            // own bit with XOR and leaves the others.
            int bit = 1 << i;
            rows.add(new Toggle(eye + ".effects." + effects[i], name + " " + effects[i],
                    () -> ((Integer) get(eye + ".effects") & bit) != 0,
                    () -> set(eye + ".effects", (Integer) get(eye + ".effects") ^ bit)));
            rows.add(new Slider(eye + "." + effects[i], name + " " + effects[i] + " strength", 0.1f, 2f, 0.05f));
        }
        rows.add(new Color(eye + ".glowColor", name + " glow color", true));
        rows.add(new Color(eye + ".trailColor", name + " trail color", true));
    }

    private void toggle(String path, String name) {
        rows.add(new Toggle(path, name, () -> (Boolean) get(path), () -> set(path, !(Boolean) get(path))));
    }

    /** The box of the avatar preview, which the colour dialog keeps clear of: {x0, y0, x1, y1}. */
    private int[] preview() {
        // The box runs from the list's top to 34 pixels above the bottom, leaving room for the
        // Done button.
        return new int[] {left + 8, listY, left + 8 + PREVIEW_W, bottom - 34};
    }

    // ---- the look, by the path of its part, such as "right.bloom" or "manner.personality.blush"

    private FaceStyle style() {
        // Read afresh on every get and set rather than kept in a field.
        return FaceSkins.style(FaceSkins.ownSkin(), true);
    }

    private Object get(String path) {
        return part(style(), path);
    }

    private void set(String path, Object value) {
        // Each change is saved at once, under the key read in init().
        FaceSettings.setStyle(key, (FaceStyle) with(style(), path, value));
    }

    /** The part of a record at the path, read through each record's accessors. */
    private static Object part(Object record, String path) {
        Object part = record;
        // Each dotted segment steps into the component of that name: manner.personality.blush
        // reads manner(), then personality(), then blush().
        for (String name : path.split("\\.")) {
            for (RecordComponent component : part.getClass().getRecordComponents()) {
                if (component.getName().equals(name)) {
                    part = read(component, part);
                    break;
                }
            }
        }
        return part;
    }

    /** The record with the part at the path replaced, each record on the way made anew. */
    private static Object with(Object record, String path, Object value) {
        // Only the first segment is matched here and the rest is passed down: for
        // manner.intensity, the manner is rebuilt with its intensity replaced, and the top record
        // is rebuilt with that manner.
        String name = path.split("\\.", 2)[0];
        RecordComponent[] components = record.getClass().getRecordComponents();
        Object[] values = new Object[components.length];
        Class<?>[] types = new Class<?>[components.length];
        for (int i = 0; i < components.length; i++) {
            types[i] = components[i].getType();
            values[i] = read(components[i], record);
            if (components[i].getName().equals(name)) {
                values[i] = name.equals(path) ? value : with(values[i], path.substring(name.length() + 1), value);
            }
        }
        try {
            // A record's canonical constructor takes its components in declaration order and type,
            // which is what types and values hold; a value of the wrong boxed type makes this call
            // throw.
            return record.getClass().getDeclaredConstructor(types).newInstance(values);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object read(RecordComponent component, Object record) {
        try {
            return component.getAccessor().invoke(record);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- drawing and input

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, GoldUi.BACKDROP);
        GoldUi.window(graphics, left, top, right, bottom, TITLE_H, GoldUi.PANE);
        GoldUi.drawInk(graphics, font, GoldUi.heading(title.getString(), menuFont), left + 12, top + 10, GoldUi.TITLE_INK);
        int[] box = preview();
        graphics.fill(box[0], box[1], box[2], box[3], GoldUi.WELL);
        if (minecraft.player != null) {
            // The avatar turns to follow the mouse within the preview box.
            InventoryScreen.renderEntityInInventoryFollowsMouse(graphics, box[0], box[1], box[2], box[3], 40, 0.0625f,
                    mouseX, mouseY, minecraft.player);
        }
        Row hot = rowAt(mouseX, mouseY);
        // Only rows from first to first + shown are drawn, each ROW (20 pixels) below the last.
        for (int i = first; i < Math.min(rows.size(), first + shown); i++) {
            int y = listY + (i - first) * ROW;
            Row row = rows.get(i);
            // Labels are cut with an ellipsis to the space left of the control and the value text.
            MenuText.drawString(graphics, font, GoldUi.ellipsize(font, row.label.getString(), listRight - CONTROL - 40 - listX),
                    listX, y + 6, GoldUi.TEXT_2, false);
            row.draw(graphics, listRight - CONTROL, y, row == hot);
        }
        if (rows.size() > shown) {
            int bar = shown * ROW;
            // The thumb's length is the shown share of the bar, at least 8: with 30 rows and 10
            // shown, a 200-pixel bar gets a 66-pixel thumb, and first 10 puts it 67 pixels down.
            int thumb = Math.max(8, bar * shown / rows.size());
            int at = listY + (bar - thumb) * first / (rows.size() - shown);
            GoldUi.scrollbar(graphics, listRight + 4, listY, listY + bar, 6, at, at + thumb, scrolling);
        }
        for (var child : children()) {
            // Buttons are drawn here in the menu's own style, since super.render is not called.
            if (child instanceof Button button) {
                GoldUi.button(graphics, font, button.getX(), button.getY(), button.getWidth(), button.getHeight(),
                        GoldUi.heading(button.getMessage().getString(), menuFont), true,
                        button.isMouseOver(mouseX, mouseY), button.active);
            }
        }
    }

    /** The row whose control is under the mouse, or null. */
    private Row rowAt(double x, double y) {
        // The row index comes from the mouse's height; the x test limits hits to the control box,
        // so labels are not clickable.
        int i = first + (int) Math.floor((y - listY) / ROW);
        return x >= listRight - CONTROL && x < listRight && y >= listY && i < Math.min(rows.size(), first + shown)
                ? rows.get(i) : null;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        Row row = rowAt(click.x(), click.y());
        // Left and right clicks go to the row, with x measured from the control box's left edge.
        if (row != null && click.button() <= 1) {
            row.click(click.x() - (listRight - CONTROL), click.button());
            return true;
        }
        // The scrollbar strip is the 6 pixels starting 4 right of the rows, where render() draws
        // it.
        if (click.button() == 0 && rows.size() > shown && click.x() >= listRight + 4 && click.x() < listRight + 10
                && click.y() >= listY && click.y() < listY + shown * ROW) {
            scrolling = true;
            scrollTo(click.y());
            return true;
        }
        return super.mouseClicked(click, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double dx, double dy) {
        if (dragging != null) {
            // While a slider is held, every drag is replayed to it as a left click at the mouse's
            // x.
            dragging.click(click.x() - (listRight - CONTROL), 0);
            return true;
        }
        if (scrolling) {
            scrollTo(click.y());
            return true;
        }
        return super.mouseDragged(click, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // Any release ends both a slider drag and a scrollbar drag.
        dragging = null;
        scrolling = false;
        return super.mouseReleased(click);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // One row per wheel notch, with up moving toward the first row; clamped as in init().
        first = Math.max(0, Math.min(rows.size() - shown, first - (int) Math.signum(scrollY)));
        return true;
    }

    private void scrollTo(double y) {
        // The click's height as a share of the bar picks first: halfway down, with 30 rows and 10
        // shown, gives 10.
        float at = (float) (y - listY) / (shown * ROW);
        first = Math.max(0, Math.min(rows.size() - shown, Math.round(at * (rows.size() - shown))));
    }

    @Override
    public void onClose() {
        // Returns to the screen that opened the page; the look is already saved.
        minecraft.setScreen(parent);
    }

    // ---- the rows

    /** One setting: its label, and its control in the CONTROL-wide box at the row's right. */
    private abstract static class Row {
        final Component label;

        Row(String id, String name) {
            // Labels use a translation key under punchy_moves.ui.face, with the English name as
            // fallback.
            label = Component.translatableWithFallback("punchy_moves.ui.face." + id, name);
        }

        abstract void draw(GuiGraphics graphics, int x, int y, boolean hot);

        /** A click in the control box, x from its left edge; button 1 steps back where a row steps. */
        abstract void click(double x, int button);
    }

    private final class Toggle extends Row {
        private final BooleanSupplier on;
        private final Runnable flip;

        Toggle(String id, String name, BooleanSupplier on, Runnable flip) {
            super(id, name);
            this.on = on;
            this.flip = flip;
        }

        @Override
        void draw(GuiGraphics graphics, int x, int y, boolean hot) {
            // The switch sits at the control box's right edge.
            GoldUi.toggle(graphics, x + CONTROL - GoldUi.TOGGLE_W, y + 2, on.getAsBoolean(), false);
        }

        @Override
        void click(double x, int button) {
            // Any button flips the switch.
            flip.run();
        }
    }

    /** A number of the look, from min to max in steps, with a tick at the plain look's value. */
    private final class Slider extends Row {
        private final String path;
        private final float min;
        private final float max;
        private final float step;

        Slider(String path, String name, float min, float max, float step) {
            super(path, name);
            this.path = path;
            this.min = min;
            this.max = max;
            this.step = step;
        }

        private float value() {
            return ((Number) get(path)).floatValue();
        }

        @Override
        void draw(GuiGraphics graphics, int x, int y, boolean hot) {
            float plain = ((Number) part(FaceStyle.PLAIN, path)).floatValue();
            GoldUi.slider(graphics, x, x + CONTROL, y + 7, (value() - min) / (max - min), -1f, (plain - min) / (max - min),
                    hot, dragging == this);
            // Whole-number sliders show an integer and the rest two decimals, right-aligned just
            // left of the track.
            String text = step >= 1 ? String.valueOf(Math.round(value())) : String.format(Locale.ROOT, "%.2f", value());
            MenuText.drawString(graphics, font, text, x - 6 - MenuText.width(font, text), y + 6, GoldUi.TEXT_1, false);
        }

        @Override
        void click(double x, int button) {
            // Marks this slider as held, so mouseDragged keeps feeding it.
            dragging = this;
            // The thumb's centre follows the mouse over a track CONTROL - THUMB_W wide, clamped to
            // 0 to 1.
            float at = Math.max(0f, Math.min(1f, (float) (x - GoldUi.THUMB_W / 2f) / (CONTROL - GoldUi.THUMB_W)));
            // Snapped to whole steps from min: on 0.1 to 2 in steps of 0.05, halfway gives 19
            // steps, or 1.05.
            float value = min + Math.round(at * (max - min) / step) * step;
            // The look keeps whole numbers in ints.
            set(path, get(path) instanceof Integer ? (Object) Math.round(value) : (Object) value);
        }
    }

    /** One of a list of names, stepped through by clicks; null is shown as the default. */
    private final class Choice extends Row {
        private final Supplier<List<String>> options;
        private final Supplier<String> get;
        private final Consumer<String> set;

        Choice(String id, String name, Supplier<List<String>> options, Supplier<String> get, Consumer<String> set) {
            super(id, name);
            this.options = options;
            this.get = get;
            this.set = set;
        }

        @Override
        void draw(GuiGraphics graphics, int x, int y, boolean hot) {
            String value = get.get();
            GoldUi.button(graphics, font, x, y + 1, CONTROL, ROW - 2, value != null ? Component.literal(value)
                    : Component.translatableWithFallback("punchy_moves.ui.face.default", "Default"), false, hot, true);
        }

        @Override
        void click(double x, int button) {
            List<String> list = options.get();
            // A right click steps back, and floorMod wraps, so stepping back from the first entry
            // reaches the last; a value not in the list steps forward to the first entry.
            int at = list.indexOf(get.get()) + (button == 1 ? -1 : 1);
            set.accept(list.get(Math.floorMod(at, list.size())));
        }
    }

    /** A colour of the look, set in the colour dialog; AUTO where the face picks it. */
    private final class Color extends Row {
        private final String path;
        private final boolean automatic;

        Color(String path, String name, boolean automatic) {
            super(path, name);
            this.path = path;
            this.automatic = automatic;
        }

        @Override
        void draw(GuiGraphics graphics, int x, int y, boolean hot) {
            int colour = (Integer) get(path);
            if (colour != FaceStyle.AUTO) {
                // A swatch left of the control shows a set colour; an automatic colour has none.
                graphics.fill(x - 16, y + 4, x - 4, y + 16, 0xFF000000 | colour);
            }
            GoldUi.button(graphics, font, x, y + 1, CONTROL, ROW - 2, colour == FaceStyle.AUTO
                    ? Component.translatableWithFallback("punchy_moves.ui.automatic", "Automatic")
                    : Component.literal(String.format("#%06X", colour)), false, hot, true);
        }

        @Override
        void click(double x, int button) {
            // The saved look from before the dialog, restored if the dialog is cancelled, since
            // picks save as they are made.
            FaceStyle before = FaceSettings.savedStyle(key);
            int colour = (Integer) get(path);
            // An automatic lid starts from the skin's lid colour, any other automatic colour from white.
            int current = colour != FaceStyle.AUTO ? colour : path.endsWith("Lid") ? FaceSkins.ownLidColor() : 0xFFFFFF;
            // Every pick is saved at once; the Automatic choice is offered only where the row
            // allows it, and the dialog samples from your face and keeps the preview clear.
            minecraft.setScreen(new ColorPickerScreen(FaceMenu.this, label, current, PRESETS, rgb -> set(path, rgb),
                    automatic ? () -> set(path, FaceStyle.AUTO) : null,
                    Component.translatableWithFallback("punchy_moves.ui.automatic", "Automatic"))
                    .sampleFrom(FaceSkins.ownFace())
                    .keepClear(FaceMenu.this::preview)
                    .onCancel(() -> FaceSettings.setStyle(key, before)));
        }
    }
}
