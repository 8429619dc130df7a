/*
 * Keeps up to two rigs per skin texture, built from its marks: one for the bare face and one with
 * the hat layer. rig() fills a slot on first request, and invalidateRig or clearCache drop the
 * rigs so the next request rebuilds them from fresh pixels.
 */
package solletro.client.face;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/** The rigs of marked skins ({@link FaceMarker}), built from their marks and kept per skin. */
public final class FaceMarks {
    /** Slot 0 the face layer alone, slot 1 with the hat layer. */
    private static final Map<ResourceLocation, FaceRig[]> RIGS = new ConcurrentHashMap<>();

    private FaceMarks() {
    }

    /** The key the settings keep for a skin: its texture location. */
    public static String key(ResourceLocation skin) {
        return skin.toString();
    }

    /** The skin's eye marks, or null where its pixels are not read yet or it is not marked. */
    public static int[] marks(ResourceLocation skin) {
        int[] pixels = FaceSkins.pixels(skin);
        // Skin sheets are read as 64 wide, so the height is the pixel count divided by 64.
        return pixels == null ? null : FaceMarker.read(pixels, 64, pixels.length / 64);
    }

    /** The rig the marks give, built once per skin and hat layer until the skin is read again. */
    public static FaceRig rig(ResourceLocation skin, int[] marks, int[] pixels, boolean withHat) {
        FaceRig[] rigs = RIGS.computeIfAbsent(skin, k -> new FaceRig[2]);
        int slot = withHat ? 1 : 0;
        // A slot is built once; later calls return it whatever marks or pixels they pass.
        if (rigs[slot] == null) rigs[slot] = build(marks, pixels, withHat);
        return rigs[slot];
    }

    /** The rig of the marked eyes, each in the colour of the face's skin as it is seen. */
    public static FaceRig build(int[] marks, int[] pixels, boolean withHat) {
        int[] face = new int[64];
        for (int i = 0; i < 64; i++) face[i] = FacePalette.visible(pixels, i % 8, i / 8, withHat);
        // Every eye gets the same colour: the one FaceFinder.skin picks from the 64 visible face
        // texels.
        int skin = FaceFinder.skin(face) & 0xFFFFFF;
        List<FaceRig.Eye> eyes = new ArrayList<>();
        List<Integer> skins = new ArrayList<>();
        // Steps seven numbers at a time; a trailing group shorter than seven is not read.
        for (int at = 0; at + FaceMarker.PER_EYE <= marks.length; at += FaceMarker.PER_EYE) {
            eyes.add(new FaceRig.Eye(marks[at], marks[at + 1], marks[at + 2], marks[at + 3], marks[at + 4] != 0,
                    marks[at + 5], marks[at + 6]));
            skins.add(skin);
        }
        return new FaceRig(List.copyOf(eyes), List.copyOf(skins));
    }

    public static void invalidateRig(ResourceLocation skin) {
        RIGS.remove(skin);
    }

    public static void clearCache() {
        RIGS.clear();
    }
}
