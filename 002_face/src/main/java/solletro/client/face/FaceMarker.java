/*
 * Checks the mark texel and the eye count, decodes each eye's two texels into seven numbers, and
 * rejects the whole skin on any out-of-range box. style() reruns read() to learn the eye count,
 * then gathers the RGB bytes of every remaining texel of the block and hands the leading
 * FaceStyle.size of them to FaceStyle.fromBytes.
 */
package solletro.client.face;

import java.util.Arrays;

/**
 * Reads the marks of a marked skin: eyes its painter placed by hand, and the look they chose.
 *
 * <p>The marked-skin format. The marks sit in the 8x8 block at the sheet's top left corner (x 0 to
 * 7, y 0 to 7 of the 64-wide grid), texels no part of the model shows. They are read as a run of
 * texels, row by row from (0, 0), each texel giving three bytes: its red, green and blue. Alpha is
 * not read, since the game may make that block opaque. An HD sheet paints each texel as a square of
 * one colour.
 * <ol>
 *   <li>Texel 0 is the mark: {@code #464D01} ("FM", version 1). A skin without it is not marked.</li>
 *   <li>Texel 1: the number of eyes, 1 to 4, then two bytes of 0.</li>
 *   <li>Two texels per eye, the right eye first. The first: column + 8, row, width * 16 + height.
 *       The second: pupil column + 8, pupil width, then 1 when the eye has a white and 0 when not.
 *       Columns run 0 to 7 across the face's front, below 0 round its right side and past 7 round
 *       its left, from -8 to 15; rows 0 to 7 down the face. A box that leaves that area, or a pupil
 *       outside its box, makes the skin unmarked.</li>
 *   <li>The texels after the eyes: the look stored with the marks, as {@link FaceStyle}'s bytes, of
 *       which {@link FaceStyle#size} count. Where the first of them is not FaceStyle's version byte
 *       the skin stores no look.</li>
 * </ol>
 */
public final class FaceMarker {
    /** The mark texel, RGB. */
    static final int MARK = 0x464D01;
    /** The marks of one eye, as {@link #read} gives them: col, row, width, height, white (1 or 0), pupil col, pupil width. */
    static final int PER_EYE = 7;
    private static final int MOST_EYES = 4, TEXELS = 64;

    private FaceMarker() {
    }

    /** The eye marks, {@link #PER_EYE} numbers an eye, or null where the skin is not marked. */
    public static int[] read(int[] argb, int width, int height) {
        // Only the top 8 rows are read, so a sheet shorter than that cannot be marked; alpha is
        // masked off before the compare.
        if (argb == null || height < 8 || (texel(argb, width, 0) & 0xFFFFFF) != MARK) return null;
        int eyes = texel(argb, width, 1) >> 16 & 0xFF;
        if (eyes < 1 || eyes > MOST_EYES) return null;
        int[] marks = new int[eyes * PER_EYE];
        for (int i = 0; i < eyes; i++) {
            int box = texel(argb, width, 2 + 2 * i), pupil = texel(argb, width, 3 + 2 * i);
            // Red less 8 gives the column, green the row, and blue's high and low nibbles the
            // width and height; for example, 0x0A0342 gives column 2, row 3, width 4 and height 2.
            int col = (box >> 16 & 0xFF) - 8, row = box >> 8 & 0xFF, w = box >> 4 & 0xF, h = box & 0xF;
            int pupilCol = (pupil >> 16 & 0xFF) - 8, pupilWidth = pupil >> 8 & 0xFF;
            // The row is never negative, being a byte, so only its bottom is checked against 8.
            if (w < 1 || h < 1 || col < -8 || col + w > 16 || row + h > 8
                    || pupilCol < col || pupilCol + pupilWidth > col + w) return null;
            System.arraycopy(new int[] {col, row, w, h, pupil & 1, pupilCol, pupilWidth}, 0, marks, i * PER_EYE, PER_EYE);
        }
        return marks;
    }

    /** The look stored with the marks, or null where the skin is not marked or stores none. */
    public static FaceStyle style(int[] argb, int width, int height) {
        int[] marks = read(argb, width, height);
        if (marks == null) return null;
        // The look starts after the mark texel, the count texel and two texels per eye: with 2
        // eyes it starts at texel 6, leaving 58 texels, or 174 bytes.
        int from = 2 + 2 * marks.length / PER_EYE;
        byte[] bytes = new byte[(TEXELS - from) * 3];
        for (int k = from; k < TEXELS; k++) {
            int rgb = texel(argb, width, k);
            int at = (k - from) * 3;
            bytes[at] = (byte) (rgb >> 16);
            bytes[at + 1] = (byte) (rgb >> 8);
            bytes[at + 2] = (byte) rgb;
        }
        return FaceStyle.fromBytes(Arrays.copyOf(bytes, FaceStyle.size(bytes)));
    }

    /** The k-th texel of the block, row by row. */
    private static int texel(int[] argb, int width, int k) {
        // Texel k sits at column k % 8 and row k / 8 of the sheet, so texel 9 is (1, 1).
        return argb[k / 8 * width + k % 8];
    }
}
