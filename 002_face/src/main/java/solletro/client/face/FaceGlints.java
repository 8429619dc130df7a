/*
 * Marks highlight texels inside each eye's pupil columns and caches the marks per skin. `of`
 * reuses an entry only if it was built from the same rig object and the same hat setting;
 * otherwise it rebuilds the entry from the skin's pixels and replaces it. `invalidate` drops one
 * skin's entry and `clear` drops them all. The map allows calls from several threads; two calls
 * that miss at once both compute, and the later put wins.
 */
package solletro.client.face;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/**
 * The skin's own highlights in each eye, where the {@code skin} sparkle shows: texels among the
 * pupil's columns that are much lighter than the eye's darkest. Kept per skin until its rig or the
 * hat layer changes.
 */
public final class FaceGlints {
    /** How much lighter than the darkest texel (the sum of channels) a highlight is. */
    private static final int LIGHTER = 288;
    private static final Map<ResourceLocation, Glints> CACHE = new ConcurrentHashMap<>();

    private record Glints(FaceRig rig, boolean withHat, boolean[][] eyes) {
    }

    private FaceGlints() {
    }

    /** For each eye, its box row by row, true where the skin paints a highlight. */
    public static boolean[][] of(ResourceLocation skin, FaceRig rig, boolean withHat) {
        Glints glints = CACHE.get(skin);
        // The rig is compared by identity, so an equal rig that is a new object still causes a
        // rebuild.
        if (glints == null || glints.rig() != rig || glints.withHat() != withHat) {
            // When the pixels are null, find returns arrays of the right size with every cell
            // false.
            glints = new Glints(rig, withHat, find(rig, FaceSkins.pixels(skin), withHat));
            CACHE.put(skin, glints);
        }
        // The cached arrays themselves are returned, so every caller shares them.
        return glints.eyes();
    }

    private static boolean[][] find(FaceRig rig, int[] pixels, boolean withHat) {
        // There is one array per eye, each covering the eye's box row by row, with index k at
        // column k % width and row k / width.
        boolean[][] eyes = new boolean[rig.eyes().size()][];
        for (int i = 0; i < eyes.length; i++) {
            FaceRig.Eye e = rig.eyes().get(i);
            int[] light = new int[e.width() * e.height()];
            int darkest = Integer.MAX_VALUE;
            for (int k = 0; k < light.length && pixels != null; k++) {
                int rgb = FacePalette.visible(pixels, e.col() + k % e.width(), e.row() + k / e.width(), withHat);
                // The brightness is the sum of the three channels, from 0 to 765.
                light[k] = (rgb >> 16 & 0xFF) + (rgb >> 8 & 0xFF) + (rgb & 0xFF);
                darkest = Math.min(darkest, light[k]);
            }
            eyes[i] = new boolean[light.length];
            for (int k = 0; k < light.length && pixels != null; k++) {
                int x = e.col() + k % e.width();
                // The darkest texel is found over the whole box. A texel counts only if it lies in
                // the pupil columns and is at least 288 brighter; with a darkest of 60, it needs
                // 348 or more.
                eyes[i][k] = x >= e.pupilCol() && x < e.pupilCol() + e.pupilWidth() && light[k] >= darkest + LIGHTER;
            }
        }
        return eyes;
    }

    public static void invalidate(ResourceLocation skin) {
        CACHE.remove(skin);
    }

    public static void clear() {
        CACHE.clear();
    }
}
