package solletro.client.face;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.HttpTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.client.StandInClient;

/** Reading skins: rigs by search and by marks, downloaded HD skins, your own face. */
class FaceSkinsTest {
    /**
     * Fully opaque ARGB colours; where a method returns RGB only, the tests mask the alpha off
     * before comparing.
     */
    static final int SKIN = 0xFFC69C7D, HAIR = 0xFF4A2F1B, WHITE = 0xFFFFFFFF, PUPIL = 0xFF3B2A80, BROW = 0xFF7A5030,
            SHADE = 0xFFB88F70;
    /**
     * The rigs of the eyes that eyed() paints, in face coordinates: the right eye's white at (1,
     * 4) and pupil at (2, 4), the left eye's pupil at (5, 4) and white at (6, 4).
     */
    static final FaceRig.Eye RIGHT = new FaceRig.Eye(1, 4, 2, 1, true, 2, 1), LEFT = new FaceRig.Eye(5, 4, 2, 1, true, 5, 1);

    @TempDir
    Path game;
    Minecraft minecraft;

    @BeforeEach
    void start() {
        minecraft = StandInClient.start(game, List.of()).minecraft();
        FaceSkins.clear();
    }

    /** A 64x64 skin with a plain face and a hairline. */
    static int[] plain() {
        int[] skin = new int[64 * 64];
        // Face rows 8 and 9 are hair and rows 10 to 15 are skin; every texel outside the face
        // stays 0, fully transparent.
        for (int y = 8; y < 16; y++) for (int x = 8; x < 16; x++) skin[y * 64 + x] = y < 10 ? HAIR : SKIN;
        return skin;
    }

    /**
     * Steve's kind of eyes, white outside and pupil inside, on the face (x 8) or the hat (x 40),
     * a shade of the skin above the right one and a brow above the left.
     */
    static int[] eyed(int front) {
        int[] skin = plain();
        // The start of face row 4 (y 12) at column front: 8 puts the eyes on the face, 40 on the
        // hat layer.
        int row = (8 + 4) * 64 + front;
        skin[row + 1] = WHITE;
        skin[row + 2] = PUPIL;
        skin[row + 5] = PUPIL;
        skin[row + 6] = WHITE;
        // The shade and the brow always go on the face at x 8, even when the eyes are on the hat:
        // the shade sits above the right pupil at (2, 3), the brow above the left white at (6, 3).
        skin[(8 + 3) * 64 + 8 + 2] = SHADE;
        skin[(8 + 3) * 64 + 8 + 6] = BROW;
        return skin;
    }

    /** Registers the skin as a downloaded texture, painted at 64 times the scale. */
    ResourceLocation download(String name, int[] argb, int scale) throws IOException {
        BufferedImage image = new BufferedImage(64 * scale, 64 * scale, BufferedImage.TYPE_INT_ARGB);
        // Each texel becomes a scale by scale block by nearest neighbour: at scale 4, pixel (13,
        // 50) takes texel (3, 12).
        for (int y = 0; y < 64 * scale; y++) for (int x = 0; x < 64 * scale; x++) image.setRGB(x, y, argb[y / scale * 64 + x / scale]);
        Path file = game.resolve(name + ".png");
        ImageIO.write(image, "png", file.toFile());
        ResourceLocation location = ResourceLocation.withDefaultNamespace("skins/" + name);
        minecraft.getTextureManager().register(location, new HttpTexture(file.toFile(), "skin " + name, location, true, null));
        return location;
    }

    @Test
    void twoEyedSkinGivesASureRigAtItsEyesAtAnyPaintedSize() throws IOException {
        ResourceLocation skin = download("two_eyed", eyed(8), 1);
        ResourceLocation hd = download("two_eyed_hd", eyed(8), 4);

        assertEquals(List.of(RIGHT, LEFT), FaceSkins.rig(skin, false, false).eyes());
        assertEquals(List.of(RIGHT, LEFT), FaceSkins.rig(hd, false, false).eyes());
        // The painted width of 256 over 64 gives 4.
        assertEquals(4, FaceSkins.scale(hd));
    }

    @Test
    void plainSkinGivesNoRigAndUnevenEyesOnlyAGuess() throws IOException {
        ResourceLocation skin = download("plain", plain(), 1);
        // Even with the third argument true, which in foundGivesTheSureRigAndNeverAGuess admits an
        // unsure rig, a plain face gives no rig.
        assertNull(FaceSkins.rig(skin, false, true));
        // The pixels are still readable without a rig.
        assertNotNull(FaceSkins.pixels(skin));

        int[] uneven = eyed(8);
        // Makes the left eye unlike the right: a second pupil at (5, 5), its white moved down to
        // (6, 5), and (6, 4) turned back to skin.
        uneven[(8 + 5) * 64 + 8 + 5] = PUPIL;
        uneven[(8 + 5) * 64 + 8 + 6] = WHITE;
        uneven[(8 + 4) * 64 + 8 + 6] = SKIN;
        FaceFinder.Found found = FaceFinder.read(uneven, 64, 64, false);
        assertFalse(found.sure());
        // The unchanged right eye is still read exactly.
        assertEquals(RIGHT, found.rig().eyes().get(0));
    }

    @Test
    void hatLayerEyesAreFoundWithTheHat() throws IOException {
        ResourceLocation skin = download("hat_eyed", eyed(40), 1);
        // Without the hat flag the hat's eyes are not looked for, and the plain face has none.
        assertNull(FaceSkins.rig(skin, false, false));
        FaceRig rig = FaceSkins.rig(skin, true, false);
        assertEquals(List.of(RIGHT, LEFT), rig.eyes());
        assertTrue(FacePalette.of(skin, rig, true).fromHat(0));
    }

    @Test
    void markedSkinGivesItsMarkedRigAndStoredLook() throws IOException {
        FaceStyle look = FaceStyle.PLAIN.withLids(0x336699, FaceStyle.AUTO)
                .withManner(FaceStyle.Manner.PLAIN.withPersonality(new FacePersonality(0.2f)));
        // Two marked eyes, the second at x -2, outside the face, with the look's bytes after them;
        // the skin is painted at scale 2.
        int[] argb = mark(plain(), new int[][] {{0, 3, 3, 2, 1, 1, 1}, {-2, 3, 1, 1, 0, -2, 1}}, look.toBytes());
        ResourceLocation skin = download("marked", argb, 2);

        assertEquals(List.of(new FaceRig.Eye(0, 3, 3, 2, true, 1, 1), new FaceRig.Eye(-2, 3, 1, 1, false, -2, 1)),
                FaceSkins.rig(skin, false, false).eyes());
        assertTrue(FaceSkins.marked(skin));
        assertEquals(look, FaceSkins.style(skin, false));
        // An eye at x 14 lies beyond the face's 8 columns, so read returns null for the whole
        // mark; the empty look adds no texels.
        assertNull(FaceMarker.read(mark(plain(), new int[][] {{14, 3, 3, 1, 1, 14, 1}}, new byte[0]), 64, 64), "past the left side");
    }

    @Test
    void ownFaceIsTheVisibleFaceAndTheLidColourIsAboveTheEye() throws IOException {
        ResourceLocation skin = download("own", eyed(8), 1);
        minecraft.player = new LocalPlayer(new ClientLevel(), "me", new PlayerSkin(skin, null, null, null, PlayerSkin.Model.WIDE, true));

        // The face comes back 8 wide, row by row: index 4 * 8 + 1 is (1, 4), the right eye's
        // white, and index 0 is hair.
        int[] face = FaceSkins.ownFace();
        assertEquals(HAIR, face[0]);
        assertEquals(WHITE, face[4 * 8 + 1]);
        // The lid colour is the shade painted just above the right eye, as RGB without alpha.
        assertEquals(SHADE & 0xFFFFFF, FaceSkins.ownLidColor());
        assertEquals(SKIN & 0xFFFFFF, FacePalette.of(skin, FaceSkins.rig(skin, false, false), false).lid(1), "a brow is no lid");
    }

    /** Paints marks as FaceMarker reads them: the mark, the eye count, two texels an eye, the look. */
    static int[] mark(int[] argb, int[][] eyes, byte[] look) {
        // A fixed mark texel comes first, then a texel with the eye count in its red byte.
        List<Integer> texels = new ArrayList<>(List.of(0x464D01, eyes.length << 16));
        for (int[] e : eyes) {
            // x and the sixth value are stored plus 8 in the red byte, so -2 becomes 6; width and
            // height share one byte as two 4-bit halves, so each must stay within 0 to 15.
            texels.add(e[0] + 8 << 16 | e[1] << 8 | e[2] << 4 | e[3]);
            // The fifth value, the flag, goes in the blue byte of the second texel.
            texels.add(e[5] + 8 << 16 | e[6] << 8 | e[4]);
        }
        for (int i = 0; i < look.length; i += 3) {
            // The look goes three bytes to a texel, as red, green and blue; a short last group is
            // padded with 0, so four bytes fill two texels.
            texels.add((look[i] & 0xFF) << 16 | (i + 1 < look.length ? look[i + 1] & 0xFF : 0) << 8 | (i + 2 < look.length ? look[i + 2] & 0xFF : 0));
        }
        // Texel k goes to (k % 8, k / 8) and is forced opaque; x stays below 8, so the marks never
        // overwrite the face.
        for (int k = 0; k < texels.size(); k++) argb[k / 8 * 64 + k % 8] = 0xFF000000 | texels.get(k);
        return argb;
    }

    @Test
    void foundGivesTheSureRigAndNeverAGuess() throws IOException {
        int[] uneven = eyed(8);
        uneven[(8 + 5) * 64 + 8 + 5] = PUPIL;
        uneven[(8 + 5) * 64 + 8 + 6] = WHITE;
        uneven[(8 + 4) * 64 + 8 + 6] = SKIN;
        ResourceLocation guessed = download("uneven", uneven, 1);
        // The uneven skin yields a rig when a guess is allowed.
        assertNotNull(FaceSkins.rig(guessed, false, true));
        // found gives only a sure rig, so the same skin gives null here.
        assertNull(FaceSkins.found(guessed, false));
        assertEquals(List.of(RIGHT, LEFT), FaceSkins.found(download("even", eyed(8), 1), false).eyes());
    }
}
