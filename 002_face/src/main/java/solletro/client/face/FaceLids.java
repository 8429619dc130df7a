package solletro.client.face;

/** Eye blinks: a pure function of a seed and the time, so every frame can recompute them with no
 *  carried state. */
public final class FaceLids {
    /** The length of one blink. */
    static final float BLINK = 5f;

    private FaceLids() {}

    /**
     * The fraction of one eye shut, 0 open to 1 shut, at {@code time}. The timeline is cut into cells
     * at least 12.5 long; each cell holds one blink, jittered from a hash of {@code (seed, cell)}, and
     * about one cell in eight adds a second blink right after the first. The neighbouring cells are
     * checked too, so a blink crossing a cell edge still counts.
     */
    static float beat(int seed, float time, float minBlinkPeriod) {
        // The cell length never falls below 12.5, so a larger minBlinkPeriod only lengthens the
        // cells.
        float period = Math.max(12.5f, minBlinkPeriod);
        // offset the timeline by the seed so faces do not blink in step
        float t = time + Math.floorMod(mix(seed, 0), Math.max(1, (int) period));
        int k = (int) Math.floor(t / period);
        float best = 0f;
        // Bases move by up to ±0.2 of a cell, and a double blink ends 12.5 after its base, so a
        // blink from cell k - 1 can still be running.
        for (int c = k - 1; c <= k + 1; c++) {
            int hash = mix(seed, c);
            // The low 16 bits move the base by ±0.2 of a cell. For example, with period 12.5, c =
            // 3 and low bits 0xFFFF, the base is (3 + 0.2) * 12.5 = 40.
            float base = (c + (((hash & 0xFFFF) / 65535f) - 0.5f) * FaceTuning.BLINK_SPREAD) * period;
            best = Math.max(best, blink(t - base));
            if (Math.floorMod(hash >>> 16, FaceTuning.DOUBLE_ONE_IN) == 0) {                // the ~1-in-8 double blink
                // The second blink starts 7.5 after the first, leaving 2.5 open between them.
                best = Math.max(best, blink(t - base - BLINK - FaceTuning.DOUBLE_GAP));
            }
        }
        return best;
    }

    /** A blink's eye-shut curve across its window: closing, held shut, then opening. */
    static float blink(float local) {
        // The eye closes over 0 to 1.8, stays shut until 3.0, then opens linearly by 5.0. For
        // example, local 4 gives 0.5.
        if (local <= 0f || local >= BLINK) return 0f;
        if (local < FaceTuning.BLINK_CLOSE) return local / FaceTuning.BLINK_CLOSE;
        return local < 3.0f ? 1f : (BLINK - local) / FaceTuning.BLINK_OPEN;
    }

    /** Integer hash of (seed, salt). */
    static int mix(int seed, int salt) {
        // Int multiplication wraps, so the hash is deterministic for every seed and salt.
        int h = seed * 0x9E3779B1 + salt * 0x85EBCA6B;
        h = (h ^ (h >>> 15)) * 0x2C1B3C6D;
        h = (h ^ (h >>> 12)) * 0x297A2D39;
        return h ^ (h >>> 15);
    }
}
