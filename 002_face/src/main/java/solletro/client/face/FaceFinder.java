/*
 * Finds eyes on an unmarked 64-wide skin. It reads the 8 by 8 front of the face, with the hat
 * layer over it when asked, and takes the skin colour to be the colour most texels are close to.
 * It then groups texels that stand out from that colour into boxes, row by row. Every pairing of a
 * box on the right half with one on the left half is scored, and the best pair becomes a FaceRig
 * whose eyes are split into white and pupil columns. `sure` is false when two pairs score the same
 * or the best pair is not an exact mirror.
 */
package solletro.client.face;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the eyes on a skin that carries no marks: on the face as it is seen (the head's front, the
 * hat's front over it with the hat layer), a right and a left feature that stand out from the skin
 * around them, each told apart into its white and its pupil.
 */
public final class FaceFinder {
    /** What a search found: the rig, or null, and whether the pair was clear. */
    public record Found(FaceRig rig, boolean sure) {
    }

    /** Eyes are at most this wide and tall, in texels. */
    private static final int MOST_WIDE = 3, MOST_TALL = 2;
    /** A white is at least this light (the sum of its channels), and at most this far from grey. */
    private static final int WHITE_LIGHT = 480, WHITE_GREY = 48;

    private FaceFinder() {
    }

    /** The distance between two colours, straight across red, green and blue. */
    public static int distance(int a, int b) {
        // Each channel is taken from a packed ARGB int; the alpha byte is ignored.
        int r = (a >> 16 & 0xFF) - (b >> 16 & 0xFF);
        int g = (a >> 8 & 0xFF) - (b >> 8 & 0xFF);
        int bl = (a & 0xFF) - (b & 0xFF);
        // This is the Euclidean distance. Black to white is sqrt(3 × 255²), about 441.7, which
        // rounds to 442, the largest possible value.
        return (int) Math.round(Math.sqrt(r * r + g * g + bl * bl));
    }

    /** Searches a 64-wide skin grid of {@code rows} rows for the eyes. */
    public static Found read(int[] pixels, int width, int rows, boolean withHat) {
        // Any other grid gives no rig, marked not sure.
        if (width != 64 || rows < 16) return new Found(null, false);
        int[] face = new int[64];
        // Column i % 8 and row i / 8, so the texel at (x, y) is face[y * 8 + x].
        for (int i = 0; i < 64; i++) face[i] = FacePalette.visible(pixels, i % 8, i / 8, withHat);
        int skin = skin(face);
        // Runs of standing-out texels, row by row below the hairline, broken at the middle, which
        // no eye crosses; a run under one of the same columns grows that box a row.
        List<int[]> boxes = new ArrayList<>();
        // Row 0 is skipped, so no box starts in it.
        for (int y = 1; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                if (!out(face[y * 8 + x], skin)) continue;
                int start = x;
                while (x + 1 < 8 && x + 1 != 4 && out(face[y * 8 + x + 1], skin)) x++;
                int[] above = null;
                // A box is {column, row, width, height}. A run extends a box only if it has the
                // same start and width and the box's bottom row is y - 1; if several match, the
                // last one wins.
                for (int[] box : boxes) if (box[0] == start && box[2] == x + 1 - start && box[1] + box[3] == y) above = box;
                // For example, a run over columns 1 to 2 on row 3 and again on row 4 gives the box
                // {1, 3, 2, 2}.
                if (above != null) above[3]++;
                else boxes.add(new int[] {start, y, x + 1 - start, 1});
            }
        }
        // The clearest pair: both with whites, the same size, on one row, mirrored about the middle;
        // nearest the usual eye row on a tie.
        int[] right = null, left = null;
        int best = Integer.MAX_VALUE;
        boolean tie = false;
        for (int[] r : boxes) {
            for (int[] l : boxes) {
                // Both boxes must be at most 3 by 2. The right box must end by column 4, the left
                // must start at column 4 or later, and their rows may differ by at most one.
                if (!eyeSized(r) || !eyeSized(l) || r[0] + r[2] > 4 || l[0] < 4 || Math.abs(r[1] - l[1]) > 1) continue;
                // Missing whites in either box cost 8. The score then adds the width and height
                // differences, twice the row difference, and the mirror error. Boxes {1,4,2,1} and
                // {5,4,2,1} have a mirror error of 8 - 1 - 2 - 5 = 0, so with whites they score 0.
                int score = (white(face, r) && white(face, l) ? 0 : 8) + Math.abs(r[2] - l[2]) + Math.abs(r[3] - l[3])
                        + 2 * Math.abs(r[1] - l[1]) + Math.abs(8 - r[0] - r[2] - l[0]);
                // The row distance from 4 is at most 7, below 16, so it only breaks ties between
                // equal scores. Score 0 on row 4 ranks 0, and on row 3 ranks 1.
                int ranked = score * 16 + Math.abs(r[1] - 4);
                if (ranked < best) {
                    // A new best with the same score as the old one won only on its row, so the
                    // pair is marked as tied. A strictly lower score clears the tie.
                    tie = best / 16 == score;
                    best = ranked;
                    right = r;
                    left = l;
                } else if (score == best / 16) {
                    tie = true;
                }
            }
        }
        if (right == null) return new Found(null, false);
        // Being sure also needs the same row, the same size and a mirror error of at most 1, so a
        // pair offset by one row can still be chosen but is never sure.
        boolean sure = !tie && right[1] == left[1] && right[2] == left[2] && right[3] == left[3]
                && Math.abs(8 - right[0] - right[2] - left[0]) <= 1;
        // The alpha is stripped, and both eyes get the same skin colour.
        int rgb = skin & 0xFFFFFF;
        return new Found(new FaceRig(List.of(eye(face, right), eye(face, left)), List.of(rgb, rgb)), sure);
    }

    /** The skin colour of a face: the colour most texels below the hairline are close to. */
    static int skin(int[] face) {
        // If no texel in rows 2 to 7 is opaque, the skin stays 0.
        int skin = 0, most = -1;
        for (int i = 16; i < 64; i++) {
            // Texels with alpha below 128 are skipped, both as candidates and in the counting.
            if (face[i] >>> 24 < 128) continue;
            int near = 0;
            for (int j = 16; j < 64; j++) if (face[j] >>> 24 >= 128 && distance(face[i], face[j]) <= SkinGrid.CLOSE) near++;
            // The strict comparison keeps the earliest texel when two counts are equal.
            if (near > most) {
                most = near;
                skin = face[i];
            }
        }
        return skin;
    }

    private static boolean out(int texel, int skin) {
        return texel >>> 24 >= 128 && distance(texel, skin) > SkinGrid.CLOSE;
    }

    private static boolean eyeSized(int[] box) {
        return box[2] <= MOST_WIDE && box[3] <= MOST_TALL;
    }

    static boolean isWhite(int texel) {
        int r = texel >> 16 & 0xFF, g = texel >> 8 & 0xFF, b = texel & 0xFF;
        // For example, (200, 200, 200) sums to 600 with spread 0 and counts as white, while (255,
        // 255, 0) sums to 510 but has spread 255 and does not.
        return r + g + b >= WHITE_LIGHT && Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) <= WHITE_GREY;
    }

    /** Whether a box holds both a white texel and a darker one. */
    private static boolean white(int[] face, int[] box) {
        FaceRig.Eye eye = eye(face, box);
        // Besides a white, the box also needs at least one non-white texel, which gives a pupil
        // width above 0.
        return eye.hasWhite() && eye.pupilWidth() > 0;
    }

    /** The eye in a box: its pupil the columns holding texels that are not white. */
    private static FaceRig.Eye eye(int[] face, int[] box) {
        // from = 8 and to = -1 mean no non-white texel has been seen yet.
        int from = 8, to = -1;
        boolean whites = false;
        for (int y = box[1]; y < box[1] + box[3]; y++) {
            for (int x = box[0]; x < box[0] + box[2]; x++) {
                if (isWhite(face[y * 8 + x])) {
                    whites = true;
                } else {
                    from = Math.min(from, x);
                    to = Math.max(to, x);
                }
            }
        }
        // With whites, the pupil spans the non-white columns; a box with white at column 2 and
        // dark at 3 and 4 gives pupil column 3 and width 2. With no dark texel the width is 0.
        // With no white at all, the whole box is pupil.
        return whites ? new FaceRig.Eye(box[0], box[1], box[2], box[3], true, to < 0 ? box[0] : from, to < 0 ? 0 : to + 1 - from)
                : new FaceRig.Eye(box[0], box[1], box[2], box[3], false, box[0], box[2]);
    }
}
