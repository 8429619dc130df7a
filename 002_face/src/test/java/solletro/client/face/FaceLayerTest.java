/*
 * Runs the face layer end to end on a StandInClient. start builds a level with a viewing player
 * and skinned remote players. frame ticks and renders once, then returns the vertices moved back
 * into world space, and of and box filter and measure them. Each check looks at where face parts
 * land, in what colour and with which render type, under looks set through FaceLibrary and hosts
 * installed through Faces. clear resets both after each case so none leaks into the next.
 */
package solletro.client.face;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.MultiBufferSource.BufferSource.Vertex;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solletro.client.face.api.Faces;
import standin.client.StandInClient;

/** Faces drawn on the players of the stand-in client's level, seen from a player at z 3. */
class FaceLayerTest {
    /**
     * Plain face quads use the translucent type and glow effects the emissive one, both over the
     * same EFFECTS texture, so vertices are told apart by type.
     */
    static final RenderType FACE = RenderType.entityTranslucent(FaceLayer.EFFECTS),
            LIGHTS = RenderType.entityTranslucentEmissive(FaceLayer.EFFECTS);
    /** One texel of the face, in blocks, on a player drawn at 15/16. */
    static final float TEXEL = 0.9375f / 16;

    @TempDir
    Path game;
    StandInClient client;

    @BeforeEach
    void boot() {
        // Each case gets a fresh client over its own temporary game folder.
        client = StandInClient.start(game, List.of());
    }

    @AfterEach
    void clear() {
        FaceLibrary.setPack(null);
        Faces.install(null);
    }

    /** Starts the client with a player standing on each skin, from x 0 two blocks apart. */
    static List<RemotePlayer> start(StandInClient client, int[]... skins) {
        Minecraft minecraft = client.minecraft();
        minecraft.level = new ClientLevel();
        // The local player stands at z 3, so the remote players at z 0 are seen from in front.
        minecraft.player = new LocalPlayer(minecraft.level, "me", skin(minecraft, "me", FaceSkinsTest.plain()));
        minecraft.player.setPos(0, 0, 3);
        List<RemotePlayer> players = new ArrayList<>();
        for (int[] argb : skins) {
            RemotePlayer player = new RemotePlayer(minecraft.level, "p" + players.size(), skin(minecraft, "p" + players.size(), argb));
            // Remote players stand two blocks apart from x 0, so a vertex's x tells which player
            // it belongs to.
            player.setPos(2 * players.size(), 0, 0);
            minecraft.level.addEntity(player);
            players.add(player);
        }
        return players;
    }

    static PlayerSkin skin(Minecraft minecraft, String name, int[] argb) {
        NativeImage image = new NativeImage(64, 64, false);
        // Swaps the red and blue bytes and keeps alpha and green, for the byte order setPixelRGBA
        // takes. For example, 0xFF112233 becomes 0xFF332211. Pixel i lands at column i % 64, row i
        // / 64.
        for (int i = 0; i < argb.length; i++) image.setPixelRGBA(i % 64, i / 64, argb[i] & 0xFF00FF00 | (argb[i] & 0xFF) << 16 | argb[i] >> 16 & 0xFF);
        ResourceLocation at = ResourceLocation.withDefaultNamespace("skins/" + name);
        minecraft.getTextureManager().register(at, new DynamicTexture(image));
        return new PlayerSkin(at, null, null, null, PlayerSkin.Model.WIDE, true);
    }

    /** A skin with Steve's kind of eyes that carries a look lighting them with bloom, glare and a tracer. */
    static int[] glowing() {
        FaceStyle.Light light = new FaceStyle.Light(0, 1 | 2 | 8, 1, 1, 1, 1, FaceStyle.AUTO, FaceStyle.AUTO);
        FaceStyle style = new FaceStyle(light, light, 1, false, false, "off", 0xFFFFFF, FaceStyle.AUTO, false, true, true,
                FaceStyle.AUTO, FaceStyle.AUTO);
        return FaceSkinsTest.mark(FaceSkinsTest.eyed(8), new int[][] {{1, 4, 2, 1, 1, 2, 1}, {5, 4, 2, 1, 1, 5, 1}}, style.toBytes());
    }

    /** What one tick and frame drew, placed back in the world. */
    static List<Vertex> frame(StandInClient client) {
        client.tick();
        client.frame(0.5f);
        Vec3 camera = client.minecraft().gameRenderer.getMainCamera().getPosition();
        // Vertices come out relative to the camera. Adding the camera position back puts them in
        // world coordinates, so they compare against players' x and the row heights.
        return client.minecraft().renderBuffers().bufferSource().takeEnded().stream().map(v -> new Vertex(v.type(),
                (float) (v.x() + camera.x), (float) (v.y() + camera.y), (float) (v.z() + camera.z), v.color(), v.u(), v.v(), v.light())).toList();
    }

    static List<Vertex> of(List<Vertex> drawn, RenderType type, int color) {
        // A colour of 0 matches every colour, so of(drawn, type, 0) keeps all vertices of that
        // type.
        return drawn.stream().filter(v -> v.type().equals(type) && (color == 0 || v.color() == color)).toList();
    }

    /** The lowest and highest x, then y, of the vertices. */
    static float[] box(List<Vertex> vertices) {
        // Starts from extremes so the first vertex sets all four bounds. It uses -Float.MAX_VALUE
        // because Float.MIN_VALUE is positive. An empty list gives an inverted box.
        float[] box = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
        for (Vertex v : vertices) {
            box[0] = Math.min(box[0], v.x());
            box[1] = Math.max(box[1], v.x());
            box[2] = Math.min(box[2], v.y());
            box[3] = Math.max(box[3], v.y());
        }
        return box;
    }

    /** The height of a face row's top edge on a player standing at y 0. */
    static float row(float row) {
        // For example, row 4 gives 0.9375 × (1.501 + 4/16) ≈ 1.6416. Each row down lowers this by
        // 0.9375/16, which is one TEXEL.
        return 0.9375f * (1.501f + (8 - row) / 16f);
    }

    /** How far the tracer reaches along x. */
    private static float trail(List<Vertex> drawn) {
        // The tracer is the emissive quads whose u and v both lie in the upper half, and the trail
        // is their x extent.
        float[] tracer = box(of(drawn, LIGHTS, 0).stream().filter(v -> v.u() > 0.5f && v.v() > 0.5f).toList());
        return tracer[1] - tracer[0];
    }

    @Test
    void riggedSkinGetsFaceQuadsAtItsEyesInItsColoursAndAPlainSkinNone() {
        start(client, FaceSkinsTest.eyed(8), FaceSkinsTest.plain());
        List<Vertex> drawn = frame(client);

        assertTrue(of(drawn, FACE, 0).stream().allMatch(v -> Math.abs(v.x()) < 0.3f), "nothing on the plain skin at x 2");
        // The eyes fill face row 4, whose bottom is row(5) and top is row(4). The pupils span two
        // texels either side of x 0 and the whites three.
        assertArrayEquals(new float[] {-2 * TEXEL, 2 * TEXEL, row(5), row(4)}, box(of(drawn, FACE, FaceSkinsTest.PUPIL)), 1e-4f);
        assertArrayEquals(new float[] {-3 * TEXEL, 3 * TEXEL, row(5), row(4)}, box(of(drawn, FACE, FaceSkinsTest.WHITE)), 1e-4f);
    }

    @Test
    void eyesBlinkInTheLidsColour() {
        start(client, FaceSkinsTest.eyed(8));
        int shut = 0;
        // Counts the frames, out of 200, that show a lid-coloured quad. The bounds only ask that
        // the eyes sometimes shut and mostly stay open.
        for (int i = 0; i < 200; i++) shut += of(frame(client), FACE, FaceSkinsTest.SHADE).isEmpty() ? 0 : 1;
        assertTrue(shut > 0 && shut < 40, shut + " frames shut");
    }

    @Test
    void lookWithBrowsTearsAndBlushDrawsThem() {
        start(client, FaceSkinsTest.eyed(8));
        FaceLibrary.setPack(FaceLibrary.build(Map.of(), Map.of("teary", JsonParser.parseString("{\"brows\": 1, \"tears\": 1, \"blush\": 1}")
                .getAsJsonObject()), Map.of("neutral", new FaceLibrary.Trigger("teary", null)), FaceLibrary.Layer.EMPTY, FaceLog::warn));
        List<Vertex> drawn = frame(client);

        assertEquals(row(1.5f), box(of(drawn, FACE, FaceSkinsTest.PUPIL))[3], 1e-4f, "a brow raised a texel, half a texel over the eye");
        assertTrue(box(of(drawn, FACE, 0xFF000000 | FaceLayer.TEAR))[3] <= row(5) + 1e-4f, "tears under the eyes");
        assertEquals(row(6), box(of(drawn, FACE, 0xFF000000 | FaceLayer.BLUSH))[3], 1e-4f, "blush a row under the eyes");
    }

    @Test
    void packHeartRedrawsTheBuiltInLoveLooksHeartAndThePlayersHeartWins() throws IOException {
        start(client, FaceSkinsTest.eyed(8));
        String heart = "{\"color\": \"#%s\", \"grids\": {\"2x1\": [\"##\"]}}";
        FaceLibrary.setPack(FaceLibrary.build(Map.of("heart", JsonParser.parseString(heart.formatted("00FF00")).getAsJsonObject()),
                Map.of(), Map.of("neutral", new FaceLibrary.Trigger("love", null)), FaceLibrary.Layer.EMPTY, FaceLog::warn));
        // Each quad has four vertices. Four green quads means the 2x1 grid's two cells on each of
        // two eyes.
        assertEquals(4, of(frame(client), FACE, 0xFF00FF00).size() / 4, "the pack's heart, a cell a quad on each eye");

        FaceLibraryTest.write(FaceSettings.facesDir().resolve("shapes/heart.json"), heart.formatted("0000FF"));
        // The player's folder, loaded after the pack, holds a shape of the same name, which must
        // replace the pack's heart.
        FaceLibrary.loadPlayer(FaceSettings.facesDir(), FaceLog::warn);
        List<Vertex> drawn = frame(client);
        assertEquals(4, of(drawn, FACE, 0xFF0000FF).size() / 4, "the player's heart");
        assertTrue(of(drawn, FACE, 0xFF00FF00).isEmpty());
    }

    @Test
    void glowStyleDrawsBloomGlareAndATracerFollowingTheHead() {
        RemotePlayer player = start(client, glowing()).get(0);
        // Moving along +x for 20 ticks leaves the tracer a trail behind the head.
        player.setDeltaMovement(new Vec3(0.05, 0, 0));
        List<Vertex> drawn = List.of();
        for (int i = 0; i < 20; i++) drawn = frame(client);

        List<Vertex> lights = of(drawn, LIGHTS, 0);
        assertFalse(lights.stream().noneMatch(v -> v.u() < 0.5f && v.v() < 0.5f), "bloom");
        assertFalse(lights.stream().noneMatch(v -> v.u() > 0.5f && v.v() < 0.5f), "glare");
        float[] tracer = box(lights.stream().filter(v -> v.u() > 0.5f && v.v() > 0.5f).toList());
        // At partial tick 0.5, as frame renders, the head's x is the midpoint of the previous and
        // current x.
        float head = (float) (player.xo + player.getX()) / 2;
        assertEquals(head, tracer[1], 0.15f, "the tracer starts at the eyes");
        assertTrue(tracer[0] < head - 0.5f, "and follows them back along the way the head came");
    }

    @Test
    void tracerKeepsItsTrailAcrossASwingAndAHurt() {
        RemotePlayer player = start(client, glowing()).get(0);
        player.setDeltaMovement(new Vec3(0.05, 0, 0));
        for (int i = 0; i < 20; i++) frame(client);
        float walked = trail(frame(client));
        player.swing(InteractionHand.MAIN_HAND);
        float swung = trail(frame(client));
        player.hurtTime = 10;
        float hurt = trail(frame(client));
        // A swing or a hurt must not reset the trail; each may shrink it by at most a tenth of the
        // walked length.
        assertTrue(Math.min(swung, hurt) > 0.9f * walked, walked + " walking, " + swung + " swinging, " + hurt + " hurt");
    }

    @Test
    void faceFadesWithTheHostsAvatar() {
        start(client, FaceSkinsTest.eyed(8));
        // The host draws the avatar at 0.5 opacity, which shows as 128 in the top byte of each
        // face vertex colour.
        Faces.install(player -> 0.5f);
        List<Vertex> face = of(frame(client), FACE, 0);
        assertFalse(face.isEmpty());
        assertTrue(face.stream().allMatch(v -> v.color() >>> 24 == 128));
    }

    @Test
    void invisiblePlayerShowsNoFace() {
        start(client, FaceSkinsTest.eyed(8)).get(0).setInvisible(true);
        assertTrue(of(frame(client), FACE, 0).isEmpty());
    }
}
