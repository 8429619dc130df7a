/*
 * An immutable face look. It holds 21 part values indexed by the slot constants, a shape for each
 * eye, a blink pace and a name. Every builder returns a new instance, so `of()` can hand out the
 * one shared neutral look and chains such as `of().with(...).brows(...)` never change a look that
 * is already built. The static fields must be set up in their declared order: `NEUTRAL` first,
 * because every look starts from `of()`; then `LOOKS`; then `NAMED`, which copies `LOOKS`.
 */
package solletro.client.face;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A look: how far each part of the face moves (by slot, as {@link FaceLibrary}'s JSON keys name
 * them), the shape each eye shows, and how often it blinks. Immutable: every change gives a new look.
 */
public final class FaceExpression {
    /** The part slots. The pupils' y is stored negated from the files' (up is negative). */
    public static final int LIDS = 0, SLANT = 1, LOWER = 2, CHEEKS = 3, WIDE = 4, PUPIL_X = 5, PUPIL_Y = 6,
            SWING = 7, TREMBLE = 8, BROW_RIGHT = 9, BROW_LEFT = 10, TILT = 11, BLUSH = 12, TEARS = 13,
            SWEAT = 14, BAGS = 15, ANGER = 16, SPARKLE = 17, LID_RIGHT = 18, LID_LEFT = 19, BOB = 20;
    /**
     * One more than the highest slot, BOB at 20; every parts array has this length.
     */
    static final int PARTS = 21;

    /**
     * If this field were declared after LOOKS, of() would still be null while LOOKS is being
     * built. NaN marks the pace as unset.
     */
    private static final FaceExpression NEUTRAL =
            new FaceExpression(new float[PARTS], FaceForm.OPEN, FaceForm.OPEN, Float.NaN, "");

    /** The looks the built-in reactions show, each named after its reaction. */
    public static final Map<String, FaceExpression> LOOKS = byName(
            "neutral", of(),
            "hurt", of().forms(FaceForm.PRESS, FaceForm.PRESS).brows(-0.6f).with(TREMBLE, 0.6f),
            "drowning", of().with(LIDS, 0.3f).pupils(0f, -0.5f).with(SWEAT, 1f).with(TREMBLE, 0.3f),
            "attack", of().with(ANGER, 1f).with(SLANT, 1f).brows(-1f),
            "focus", of().with(LID_LEFT, 0.8f).brows(-0.4f, 0.2f),
            "glide", of().with(WIDE, 1f).brows(0.8f).with(SPARKLE, 1f),
            "sprint", of().with(SLANT, 0.5f).brows(-0.3f).with(SWEAT, 0.5f),
            "sneak", of().with(LIDS, 0.4f).with(SWING, 1f),
            "sleepy", of().with(LIDS, 0.55f).with(BAGS, 1f).with(BOB, 1f).blinks(0.5f));

    /** Every built-in look: the reactions' and the ones only packs, players and triggers call on. */
    public static final Map<String, FaceExpression> NAMED = builtIns();

    /**
     * Instances made by forms, blinks and named share this array without copying it. That works
     * because nothing writes into it after construction; with writes into a copy first.
     */
    private final float[] parts;
    private final FaceShape right;
    private final FaceShape left;
    private final float blinkPace;
    private final String name;

    private FaceExpression(float[] parts, FaceShape right, FaceShape left, float blinkPace, String name) {
        this.parts = parts;
        this.right = right;
        this.left = left;
        this.blinkPace = blinkPace;
        this.name = name;
    }

    private static Map<String, FaceExpression> builtIns() {
        // The LinkedHashMap keeps the reactions first, and putAll would replace any reaction whose
        // name is used again below.
        Map<String, FaceExpression> all = new LinkedHashMap<>(LOOKS);
        all.putAll(byName(
                "happy", of().forms(FaceForm.ARC, FaceForm.ARC).with(CHEEKS, 1f),
                "sad", of().brows(0.6f).with(TEARS, 1f).with(LIDS, 0.2f),
                "surprised", of().with(WIDE, 1f).brows(1f),
                "love", of().forms(FaceForm.HEART, FaceForm.HEART).with(BLUSH, 1f),
                "dizzy", of().forms(FaceForm.SPIRAL, FaceForm.SPIRAL).with(SWING, 1f),
                "dead", of().forms(FaceForm.CROSS, FaceForm.CROSS).blinks(0f)));
        // Map.copyOf gives no set iteration order, which is why lookNames sorts the extra names
        // rather than reading this map's order.
        return Map.copyOf(all);
    }

    /**
     * The arguments alternate name and look. An odd count throws ArrayIndexOutOfBoundsException,
     * and a wrong type throws ClassCastException.
     */
    private static Map<String, FaceExpression> byName(Object... pairs) {
        Map<String, FaceExpression> looks = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            looks.put((String) pairs[i], ((FaceExpression) pairs[i + 1]).named((String) pairs[i]));
        }
        // An unmodifiable view over a LinkedHashMap keeps the declared order, so LOOKS iterates
        // neutral, hurt, drowning, and so on.
        return Collections.unmodifiableMap(looks);
    }

    /** The built-in look names, the reactions' first. */
    public static List<String> lookNames() {
        List<String> names = new ArrayList<>(LOOKS.keySet());
        // The reactions come in declared order, then the rest alphabetically: dead, dizzy, happy,
        // love, sad, surprised.
        NAMED.keySet().stream().filter(n -> !LOOKS.containsKey(n)).sorted().forEach(names::add);
        return names;
    }

    /** The neutral look: open eyes, every part at rest, no blink pace of its own. */
    public static FaceExpression of() {
        return NEUTRAL;
    }

    public FaceExpression with(int slot, float value) {
        // The copy keeps the original unchanged. A slot outside 0 to 20 throws
        // ArrayIndexOutOfBoundsException.
        float[] next = Arrays.copyOf(parts, PARTS);
        next[slot] = value;
        return new FaceExpression(next, right, left, blinkPace, name);
    }

    public FaceExpression pupils(float x, float y) {
        // For example, drowning's pupils(0, -0.5) stores -0.5 in PUPIL_Y, which per the slot note
        // looks up.
        return with(PUPIL_X, x).with(PUPIL_Y, y);
    }

    public FaceExpression brows(float both) {
        return brows(both, both);
    }

    public FaceExpression brows(float right, float left) {
        return with(BROW_RIGHT, right).with(BROW_LEFT, left);
    }

    public FaceExpression forms(FaceShape right, FaceShape left) {
        return new FaceExpression(parts, right, left, blinkPace, name);
    }

    /** The blink pace: 1 blinks as often as a face does, 2 twice as often, 0 never; NaN is unset. */
    public FaceExpression blinks(float pace) {
        return new FaceExpression(parts, right, left, pace, name);
    }

    public FaceExpression named(String name) {
        return new FaceExpression(parts, right, left, blinkPace, name);
    }

    /** The shape an eye shows: 0 the right eye, anything else the left. */
    public FaceShape form(int side) {
        // Any side other than 0, including negative ones, gives the left shape.
        return side == 0 ? right : left;
    }

    public float part(int slot) {
        return parts[slot];
    }

    public float blinkPace() {
        return blinkPace;
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return "FaceExpression[" + name + "]";
    }
}
