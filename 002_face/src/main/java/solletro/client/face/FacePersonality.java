/*
 * Holds one blush value, normalised in the constructor and written to or read from a single byte
 * in hundredths.
 */
package solletro.client.face;

/**
 * A face's character beside its reactions: how much it blushes at rest. Stored at the end of the
 * manner tail of {@link FaceStyle}'s bytes, one byte of blush in hundredths.
 *
 * @param blush the blush shown at rest, 0 to 1, in steps of 0.01
 */
public record FacePersonality(float blush) {
    /** The plain face: no blush at rest. */
    public static final FacePersonality CLASSIC = new FacePersonality(0f);

    public FacePersonality {
        // NaN becomes 0; other values are clamped to 0..1 and rounded to hundredths, so 0.456
        // gives 0.46 and 1.7 gives 1.
        blush = Float.isNaN(blush) ? 0f : Math.round(Math.max(0f, Math.min(1f, blush)) * 100) / 100f;
    }

    public byte[] toBytes() {
        return new byte[] {(byte) Math.round(blush * 100)};
    }

    /** The personality stored at {@code at}, or {@link #CLASSIC} where the bytes end before it. */
    public static FacePersonality fromBytes(byte[] bytes, int at) {
        // The byte is read unsigned and clamped by the constructor, so a stored 150 gives 1.
        return at >= bytes.length ? CLASSIC : new FacePersonality((bytes[at] & 0xFF) / 100f);
    }
}
