package solletro.client.face;

import java.util.Arrays;
import java.util.List;

/**
 * A player's whole look for the face. {@link #manner} is stored after the original fields; a look
 * saved without it loads with {@link Manner#PLAIN}.
 */
public record FaceStyle(
        // per-eye light settings
        Light right, Light left,
        // how much of all this there is
        float strength,
        // pulse, night-only and sparkle
        boolean pulse, boolean nightOnly, String sparkle, int sparkleColor,
        // line colour (-1 automatic)
        int lineColor,
        // drawn over the hat
        boolean overHat,
        // eyebrows shown
        boolean brows,
        // hat layer shown
        boolean hatLayer,
        // lid colours (-1 automatic, else #RRGGBB)
        int rightLid, int leftLid,
        // how this face behaves (the face layer)
        Manner manner) {

    /** Colour value meaning "automatic". */
    public static final int AUTO = -1;

    public FaceStyle {
        // A look built without a manner, including one read without a manner tail, always ends up
        // with Manner.PLAIN, so manner is never null.
        manner = manner == null ? Manner.PLAIN : manner;
    }

    public FaceStyle(Light right, Light left, float strength, boolean pulse, boolean nightOnly,
            String sparkle, int sparkleColor, int lineColor, boolean overHat, boolean brows,
            boolean hatLayer, int rightLid, int leftLid) {
        // Every look made through these thirteen arguments gets the plain manner.
        this(right, left, strength, pulse, nightOnly, sparkle, sparkleColor, lineColor, overHat,
                brows, hatLayer, rightLid, leftLid, Manner.PLAIN);
    }

    /**
     * The face's behaviour: blush, what shows under the eyes, intensity and personality.
     *
     * <p>Three ways to show fatigue under the eyes, saved as one number:</p>
     * <ul>
     *   <li>{@link #RINGS} — the fatigue shown as under-eye rings</li>
     *   <li>{@link #LIDS} — the same fatigue shown as drooping lower lids</li>
     *   <li>{@link #NO_RINGS} — nothing under the eyes</li>
     * </ul>
     *
     * <p>Colours of {@link #AUTO} mean automatic.
     */
    public record Manner(
            boolean blush,
            int blushColor,
            int rings, int ringColor,
            float intensity,
            FacePersonality personality) {

        /** The under-eye rings, driven by fatigue. */
        public static final int RINGS = 0;

        /** Fatigue shown as drooping lower lids instead of rings. */
        public static final int LIDS = 1;

        /** Nothing under the eyes at all. */
        public static final int NO_RINGS = 2;

        /**
         * Indexed by the RINGS, LIDS and NO_RINGS values, so the order of these names must follow
         * those constants.
         */
        public static final List<String> RING_MODES = List.of("rings", "lids", "off");

        public static final float MIN_INTENSITY = 0.25F;
        public static final float MAX_INTENSITY = 1.5F;

        /** How much of the bags value becomes lower-lid droop in {@link #LIDS} mode. */
        public static final float LIDS_FOR_RINGS = 0.35F;

        public static final Manner PLAIN = new Manner(true, AUTO, RINGS, AUTO, 1F, FacePersonality.CLASSIC);

        public Manner {
            // Any negative value, including one with its top bit set, becomes AUTO; otherwise only
            // the low 24 bits are kept, e.g. 0x01123456 becomes 0x123456.
            blushColor = blushColor < 0 ? AUTO : blushColor & 0xFFFFFF;
            ringColor = ringColor < 0 ? AUTO : ringColor & 0xFFFFFF;
            // The saved two-bit field can read 3, which falls back to RINGS here.
            rings = rings >= 0 && rings <= NO_RINGS ? rings : RINGS;
            // steps of 0.05: this number faces a human in a settings panel
            intensity = Float.isNaN(intensity) ? 1f
                    : Math.max(MIN_INTENSITY, Math.min(MAX_INTENSITY, Math.round(intensity * 20) / 20f));
            // a missing personality reads as classic
            personality = personality == null ? FacePersonality.CLASSIC : personality;
        }

        public boolean plain() {
            // This is exact record equality, which works because the constructor has already
            // normalised every field.
            return PLAIN.equals(this);
        }

        public Manner withPersonality(FacePersonality personality) {
            return new Manner(blush, blushColor, rings, ringColor, intensity, personality);
        }

        /**
         * What the player sees of a reaction frame: the blush raised to the personality's (or
         * removed when blush is off), and the bags shown as rings, as lower-lid droop, or not at all.
         */
        public FaceReactions.Frame shown(FaceReactions.Frame f) {
            float blush = this.blush ? Math.max(f.blush(), personality.blush()) : 0f;
            float bags = rings == RINGS ? f.bags() : 0f;
            // In LIDS mode the droop is bags times 0.35, capped at 1, e.g. bags 0.8 gives 0.28; it
            // never lowers the frame's own droop.
            float lower = rings == LIDS ? Math.max(f.lower(), Math.min(1f, f.bags() * LIDS_FOR_RINGS)) : f.lower();
            // When nothing changes, the caller gets the same frame instance back.
            if (blush == f.blush() && bags == f.bags() && lower == f.lower())
                return f;
            return f.withMarks(blush, bags, lower);
        }
    }

    /**
     * The light settings for one eye.
     */
    public record Light(
            int glow, int effects,
            float bloom, float glare, float trail,
            float tracer,
            int glowColor, int trailColor) {

        /** No glow, no effects, default strengths and automatic colours. */
        public static final Light PLAIN = new Light(0, 0, 1f, 1f, 1f, 1f, AUTO, AUTO);

        /**
         * The strength for an effect channel: 1 bloom, 2 glare, 4 trail, anything else tracer.
         */
        public float strength(int channel) {
            // Channels are the effect bit values; 8 or any unknown value falls to tracer.
            return switch (channel) {
                case 1 -> bloom;
                case 2 -> glare;
                case 4 -> trail;
                default -> tracer;
            };
        }
    }

    /** The light for an eye: 0 is the right one, anything else the left. */
    public Light light(int side) {
        return side == RIGHT_EYE ? right : left;
    }

    /** The effect bits of both eyes combined. */
    public int effects() {
        return right.effects | left.effects;
    }

    /** The same look with the given lid colours. */
    public FaceStyle withLids(int rightLid, int leftLid) {
        return new FaceStyle(right, left, strength, pulse, nightOnly, sparkle, sparkleColor,
                lineColor, overHat, brows, hatLayer, rightLid, leftLid, manner);
    }

    /** The same look with the hat layer on or off. */
    public FaceStyle withHatLayer(boolean hatLayer) {
        return new FaceStyle(right, left, strength, pulse, nightOnly, sparkle, sparkleColor,
                lineColor, overHat, brows, hatLayer, rightLid, leftLid, manner);
    }

    /** The same look with a different behaviour. */
    public FaceStyle withManner(Manner manner) {
        return new FaceStyle(right, left, strength, pulse, nightOnly, sparkle, sparkleColor,
                lineColor, overHat, brows, hatLayer, rightLid, leftLid, manner);
    }

    /** Whether this is the plain look, ignoring the lids and the hat layer. */
    public boolean plain() {
        // Lids and hat layer are reset to PLAIN's values (AUTO, true) before comparing; the manner
        // still counts.
        return PLAIN.equals(withLids(AUTO, AUTO).withHatLayer(true));
    }

    // ---- codec ----
    // sparkle kinds by their index here
    public static final List<String> SPARKLES = List.of("off", "bar", "dot", "skin");

    // version | flags | strength | sparkle kind | sparkle colour | hidden colours | line colour | 2 lids | both lights
    static final int BYTES = 39;
    /**
     * One byte for glow and effects, four strength bytes, and two three-byte colours.
     */
    private static final int LIGHT_BYTES = 11;
    /**
     * The side value light() treats as the right eye.
     */
    private static final int RIGHT_EYE = 0;

    /**
     * Strengths are clamped to this range and spread over one byte, a step of about 0.0075.
     */
    private static final float MIN_STRENGTH = 0.10F, MAX_STRENGTH = 2.0F;
    private static final int VERSION = 1;

    public static final FaceStyle PLAIN = new FaceStyle(Light.PLAIN, Light.PLAIN, 1f, false, false, "off", 0xFFFFFF, AUTO, false, true, true, AUTO, AUTO);

    /** Version byte of the manner tail that follows the first {@link #BYTES} bytes; a look without the tail reads as {@link Manner#PLAIN}. */
    private static final int MANNER_VERSION = 1;

    /** Tail bytes before the personality: version | flags | blush colour | ring colour | intensity. */
    private static final int MANNER_HEAD = 9;

    byte[] toBytes() {
        byte[] out = headBytes();
        // A plain manner writes no tail, so the output is exactly BYTES long and reads back as
        // Manner.PLAIN.
        if (manner.plain()) {
            return out;
        }
        // the manner tail: length, version, flags, colours, intensity, personality
        byte[] p = manner.personality().toBytes();
        out = Arrays.copyOf(out, BYTES + 1 + MANNER_HEAD + p.length);
        int at = BYTES;
        // The length counts everything after itself and must fit one unsigned byte, so the
        // personality can take at most 246 bytes.
        out[at++] = (byte) (MANNER_HEAD + p.length);
        out[at++] = MANNER_VERSION;

        // Bit 0 means blush off, bits 1 and 2 mean automatic blush and ring colour, and bits 3 and
        // 4 hold the rings mode (0 to 2).
        int flags = (manner.blush() ? 0 : 1)
                | (manner.blushColor() < 0 ? 2 : 0)
                | (manner.ringColor() < 0 ? 4 : 0)
                | manner.rings() << 3;

        out[at++] = (byte) flags;
        // AUTO colours are written as black; the flag bits are what restore AUTO on reading.
        color(out, at, manner.blushColor());
        at += 3;
        color(out, at, manner.ringColor());
        at += 3;
        // Intensity is kept in hundredths: 0.25 to 1.5 becomes 25 to 150, which is read back
        // unsigned.
        out[at++] = (byte) Math.round(manner.intensity() * 100);
        System.arraycopy(p, 0, out, at, p.length);
        return out;
    }

    /** How many of the given bytes belong to the encoded look, manner tail included. */
    static int size(byte[] tag) {
        // With a tail, the size is the head, the length byte and the tail, capped at the array
        // length; e.g. length 60 with tag[39] = 12 gives 52. Without a tail it is the whole array,
        // and null gives 0.
        return tag != null && tag.length > BYTES ? Math.min(tag.length, BYTES + 1 + (tag[BYTES] & 0xFF)) : tag == null ? 0 : tag.length;
    }

    private byte[] headBytes() {
        byte[] out = new byte[BYTES];
        // A set bit means that colour is AUTO: 1 line, 2 and 4 the lids, 8 and 16 the right glow
        // and trail, 32 and 64 the left ones.
        int hidden = (lineColor < 0 ? 1 : 0) | (rightLid < 0 ? 2 : 0) | (leftLid < 0 ? 4 : 0)
                | (right.glowColor < 0 ? 8 : 0) | (right.trailColor < 0 ? 16 : 0)
                | (left.glowColor < 0 ? 32 : 0) | (left.trailColor < 0 ? 64 : 0);
        out[0] = VERSION;
        // Brows and hat layer are stored inverted, so a set bit means off and the plain look's
        // flags byte is 0.
        out[1] = (byte) ((pulse ? 1 : 0) | (nightOnly ? 2 : 0) | (overHat ? 4 : 0) | (brows ? 0 : 8)
                | (hatLayer ? 0 : 16));
        out[2] = strengthByte(strength);
        // An unknown sparkle name is stored as index 0, "off".
        out[3] = (byte) Math.max(0, SPARKLES.indexOf(sparkle));
        color(out, 4, sparkleColor);
        out[7] = (byte) hidden;
        color(out, 8, lineColor);
        color(out, 11, rightLid);
        color(out, 14, leftLid);
        light(out, 17, right);
        light(out, 28, left);
        return out;
    }

    /**
     * The saved look, or {@code null} if it is missing, too short or of another version.
     */
    static FaceStyle fromBytes(byte[] tag) {
        if (tag == null || tag.length < BYTES || tag[0] != VERSION) {
            return null;
        }
        // These are signed bytes, but only bits up to 64 are tested, so sign extension does not
        // matter.
        int flags = tag[1], hidden = tag[7];
        int kind = tag[3] & 0xFF;

        Light r = light(tag, 17, hidden & 8, hidden & 16);
        Light l = light(tag, 28, hidden & 32, hidden & 64);

        // The sparkle colour has no hidden bit and is always read as a real colour.
        return new FaceStyle(r, l, strengthOf(tag[2]), (flags & 1) != 0, (flags & 2) != 0,
                SPARKLES.get(kind < SPARKLES.size() ? kind : 0), color(tag, 4),
                (hidden & 1) != 0 ? AUTO : color(tag, 8), (flags & 4) != 0, (flags & 8) == 0,
                (flags & 16) == 0,
                (hidden & 2) != 0 ? AUTO : color(tag, 11), (hidden & 4) != 0 ? AUTO : color(tag, 14), manner(tag));
    }

    private static Manner manner(byte[] tag) {
        int at = BYTES;
        if (tag.length < at + 1 + MANNER_HEAD) {
            return Manner.PLAIN;
        }
        int len = tag[at++] & 0xFF;
        // A short, overrunning or other-version tail degrades to the plain manner rather than
        // failing the whole look.
        if (len < MANNER_HEAD || at + len > tag.length || tag[at] != MANNER_VERSION) {
            return Manner.PLAIN;
        }

        int flags = tag[at + 1];

        // The personality gets a copy cut at the tail's declared end, so it cannot read bytes past
        // the length.
        return new Manner((flags & 1) == 0, (flags & 2) != 0 ? AUTO : color(tag, at + 2), flags >> 3 & 3,
                (flags & 4) != 0 ? AUTO : color(tag, at + 5), (tag[at + 8] & 0xFF) / 100f, FacePersonality.fromBytes(Arrays.copyOf(tag, at + len), at + MANNER_HEAD));
    }

    private static void light(byte[] out, int at, Light l) {
        // Glow and effects keep only four bits each; higher bits are lost.
        out[at] = (byte) ((l.glow & 0xF) | (l.effects & 0xF) << 4);
        out[at + 1] = strengthByte(l.bloom);
        out[at + 2] = strengthByte(l.glare);
        out[at + 3] = strengthByte(l.trail);
        out[at + 4] = strengthByte(l.tracer);
        color(out, at + 5, l.glowColor);
        color(out, at + 8, l.trailColor);
    }

    private static Light light(byte[] tag, int at, int hideGlow, int hideTrail) {
        int p = tag[at] & 0xFF;
        return new Light(p & 0xF, p >> 4, strengthOf(tag[at + 1]), strengthOf(tag[at + 2]),
                strengthOf(tag[at + 3]), strengthOf(tag[at + 4]),
                hideGlow != 0 ? AUTO : color(tag, at + 5), hideTrail != 0 ? AUTO : color(tag, at + 8));
    }

    private static void color(byte[] out, int at, int rgb) {
        rgb = rgb < 0 ? 0 : rgb;
        out[at] = (byte) (rgb >> 16);
        out[at + 1] = (byte) (rgb >> 8);
        out[at + 2] = (byte) rgb;
    }

    private static int color(byte[] tag, int at) {
        // The result is always within 0 to 0xFFFFFF, so it can never be AUTO by itself.
        return (tag[at] & 0xFF) << 16 | (tag[at + 1] & 0xFF) << 8 | (tag[at + 2] & 0xFF);
    }

    private static byte strengthByte(float s) {
        s = Math.max(MIN_STRENGTH, Math.min(MAX_STRENGTH, s));
        // For example, 1.0 maps to round(0.9 / 1.9 * 255) = 121, which reads back as 1.0 after
        // rounding.
        return (byte) Math.round((s - MIN_STRENGTH) / (MAX_STRENGTH - MIN_STRENGTH) * 255);
    }

    private static float strengthOf(byte b) {
        float s = MIN_STRENGTH + (b & 0xFF) / 255f * (MAX_STRENGTH - MIN_STRENGTH);
        return Math.round(s * 20) / 20f; // steps of 0.05 for a human-facing slider
    }
}
