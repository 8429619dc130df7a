/*
 * Records where a skin's eyes sit on the face grid and turns a frame's gaze into texel shifts of
 * each pupil. side sorts an eye to right or left by its centre, pupilShift scales the gaze by the
 * white's room on the side looked toward, and settled rounds that shift onto whole texels.
 */
package solletro.client.face;

import java.util.List;

/**
 * Where a skin's eyes are, in texels of the face: columns 0 to 7 across the head's front as the
 * skin sheet shows it (the right eye on the low side), running on round the sides below 0 and past
 * 7; rows 0 to 7 down from the top of the head.
 *
 * @param eyes the eyes, the right one first
 * @param skin beside each eye, the skin colour it sits in (RGB), for what the skin gives no better
 */
public record FaceRig(List<Eye> eyes, List<Integer> skin) {

    /**
     * One eye: its box, whether it has a white beside its pupil, and the pupil's columns (the whole
     * box for an eye without a white; width 0 for a white with no pupil).
     */
    public record Eye(int col, int row, int width, int height, boolean hasWhite, int pupilCol, int pupilWidth) {
    }

    /** The side an eye at these columns is on: 0 the right eye, 1 the left. */
    public static int side(int col, int width) {
        // Compares twice the eye's centre, col*2+width, with 8, which is twice the face's midline.
        // An eye at col 1 with width 2 gives 4, so it is the right eye; one at col 5 with width 2
        // gives 12, so it is the left.
        return col * 2 + width < 8 ? 0 : 1;
    }

    /** A pupil shift put on the texel grid, so a pupil never sits between texels. */
    public static float settled(float shift) {
        return (float) Math.rint(shift);
    }

    /**
     * How far, in texels, a frame's {@code pupilX} (-1 to 1, negative toward lower columns) moves
     * the pupil: across the white on that side, and {@code past} texels beyond it at the ends.
     */
    public float pupilShift(Eye eye, float x, float past) {
        if (!eye.hasWhite() || eye.pupilWidth() <= 0) return 0f;
        // Room is the white's width on the looked-toward side. An eye at col 1, width 3, with its
        // pupil at col 2, width 1, has 1 texel each way, so x -1 with past 0.5 gives -1.5.
        float room = x < 0 ? eye.pupilCol() - eye.col() : eye.col() + eye.width() - eye.pupilCol() - eye.pupilWidth();
        return Math.max(-1f, Math.min(1f, x)) * (room + past);
    }
}
