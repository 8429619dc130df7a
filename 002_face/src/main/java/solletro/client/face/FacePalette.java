/*
 * Builds, per skin texture, one lid colour for each side and one light colour and hat flag for
 * each eye of a FaceRig, reading the skin's pixels through visible. of keeps one palette per skin
 * location in a concurrent map and rebuilds it when asked with a different rig instance or hat
 * setting. invalidate and clear drop entries, so the next call to of reads the pixels again. A
 * skin with no pixels gives white eye texels and lids taken from the rig's skin colours.
 */
package solletro.client.face;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/**
 * The colours a skin gives its face: each side's lid, from the skin just above the eye (the face's
 * skin colour where a brow or hair is there), and each eye's light, from the eye's own texels. Kept
 * per skin until its rig or the hat layer changes.
 */
public final class FacePalette {
    /** The lid colour where the skin gives none. */
    static final int LID = 0xC69C7D;
    private static final Map<ResourceLocation, FacePalette> CACHE = new ConcurrentHashMap<>();

    private final FaceRig rig;
    private final boolean withHat;
    /**
     * -1 marks a side not yet set; a set colour is RGB with no alpha, so it is never negative.
     */
    private final int[] lids = {-1, -1};
    private final int[] glows;
    private final boolean[] fromHat;

    private FacePalette(FaceRig rig, int[] pixels, boolean withHat) {
        this.rig = rig;
        this.withHat = withHat;
        int eyes = rig.eyes().size();
        glows = new int[eyes];
        fromHat = new boolean[eyes];
        for (int i = 0; i < eyes; i++) {
            FaceRig.Eye e = rig.eyes().get(i);
            int side = FaceRig.side(e.col(), e.width());
            int[] texels = new int[e.width() * e.height()];
            int hat = 0;
            for (int k = 0; k < texels.length; k++) {
                int x = e.col() + k % e.width(), y = e.row() + k / e.width();
                texels[k] = pixels == null ? 0xFFFFFF : visible(pixels, x, y, withHat);
                // Counts texels where the hat layer's alpha is at least 128, whichever texel
                // visible returned.
                if (withHat && pixels != null && pixels[(8 + y) * 64 + 40 + x] >>> 24 >= 128) hat++;
            }
            glows[i] = FaceFx.eyeColor(texels);
            // Needs a strict majority: 3 hat texels of 4 sets the flag, 2 of 4 does not.
            fromHat[i] = hat * 2 > texels.length;
            // Only the first eye on each side sets that side's lid.
            if (lids[side] >= 0) continue;
            // Sampled at the eye's middle column one row above. On row 0, or with no pixels, it is
            // 0, whose alpha fails the test below, so the rig's skin colour is used.
            int above = pixels == null || e.row() == 0 ? 0 : visible(pixels, e.col() + e.width() / 2, e.row() - 1, withHat);
            // A brow or hair above the eye is not its lid: the skin's own colour stands in.
            boolean skin = above >>> 24 >= 128 && FaceFinder.distance(above, rig.skin().get(i)) <= 2 * SkinGrid.CLOSE;
            lids[side] = skin ? above & 0xFFFFFF : rig.skin().get(i);
        }
        // A side with no eye borrows the other side's lid; with neither side set, LID is used.
        for (int side = 0; side < 2; side++) if (lids[side] < 0) lids[side] = lids[1 - side] >= 0 ? lids[1 - side] : LID;
    }

    /** The palette of a skin with this rig, made once and kept while the rig and hat layer stay. */
    public static FacePalette of(ResourceLocation skin, FaceRig rig, boolean withHat) {
        FacePalette palette = CACHE.get(skin);
        // Compares the rig by identity, so an equal but newly made rig still causes a rebuild.
        if (palette == null || palette.rig != rig || palette.withHat != withHat) {
            palette = new FacePalette(rig, FaceSkins.pixels(skin), withHat);
            CACHE.put(skin, palette);
        }
        return palette;
    }

    /** The lid colour (RGB) of a side: 0 the right eye's, 1 the left's. */
    public int lid(int side) {
        // Any side other than 0 reads the left lid.
        return lids[side == 0 ? 0 : 1];
    }

    /** The light colour (RGB) of eye i. */
    public int glow(int i) {
        return glows[i];
    }

    /** Whether eye i is painted on the hat layer, which covers most of it. */
    public boolean fromHat(int i) {
        return fromHat[i];
    }

    /**
     * The face texel at column x, row y of a 64-wide skin grid as it is seen: the hat's where the
     * hat layer is on and covers it, else the head's. Columns past the front run round the sides.
     */
    public static int visible(int[] pixels, int x, int y, boolean withHat) {
        int hat = withHat ? pixels[(8 + y) * 64 + 40 + x] : 0;
        // The hat texel lies 32 columns right of the head texel in the same row, and it is used
        // when its alpha is at least 128.
        return hat >>> 24 >= 128 ? hat : pixels[(8 + y) * 64 + 8 + x];
    }

    public static void invalidate(ResourceLocation skin) {
        CACHE.remove(skin);
    }

    public static void clear() {
        CACHE.clear();
    }
}
