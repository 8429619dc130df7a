/*
 * Exercises the face library's layers: built-in looks, a resource pack loaded on reload, the
 * player's folder rebuilt over the pack, and studio shows over that. It also covers FaceSettings
 * persistence, FaceStyle byte round trips, and how a grid shape picks and places its grid. Clients
 * start over a temporary game folder so config and pack paths resolve under it, and clearPack
 * resets the pack after each case.
 */
package solletro.client.face;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.repository.Pack;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.client.StandInClient;

/** The face library over the built-ins, a resource pack, the player's folder and the settings. */
class FaceLibraryTest {
    /**
     * DOT holds a 2x1 grid and a 4x2 grid, with tone 2 mapped to red.
     */
    private static final String DOT = "{\"grids\": {\"2x1\": [\"#.\"], \"4x2\": [\"##..\", \".22.\"]}, \"colors\": {\"2\": \"#FF0000\"}}";

    @TempDir
    Path game;

    @AfterEach
    void clearPack() {
        FaceLibrary.setPack(null);
    }

    static void write(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    /** Starts the client, and with it the face mod, over a game folder. */
    private StandInClient start() {
        return StandInClient.start(game, List.of());
    }

    @Test
    void playerFolderLooksShapesAndTriggerResolve() throws IOException {
        Path faces = game.resolve("config/punchy_expressions/faces");
        write(faces.resolve("shapes/dot.json"), DOT);
        write(faces.resolve("looks/Grin.json"), "{\"extends\": \"happy\", \"blush\": 0.5, \"eyes\": [\"dot\", \"heart\"]}");
        // The look file is named Grin.json, yet it is found as grin, which is also how the hurt
        // trigger names it.
        write(game.resolve("config/punchy_expressions.json"), "{\"triggers\": {\"hurt\": \"grin\"}}");
        start();

        FaceExpression grin = FaceLibrary.look("grin");
        assertEquals(0.5f, grin.part(FaceExpression.BLUSH));
        assertEquals(1f, grin.part(FaceExpression.CHEEKS), "extends the built-in happy");
        assertSame(FaceLibrary.shape("dot"), grin.form(0));
        assertSame(FaceForm.HEART, grin.form(1));
        // hurt resolves to the player's look, while sneak has none set, so its fallback passes
        // straight through.
        assertSame(grin, FaceLibrary.lookFor("hurt", FaceExpression.LOOKS.get("hurt")));
        assertSame(FaceExpression.LOOKS.get("sneak"), FaceLibrary.lookFor("sneak", FaceExpression.LOOKS.get("sneak")));
    }

    @Test
    void packReloadMakesFacesLiveAndSkipsBadOnes() throws IOException {
        Path faces = game.resolve("pack/assets/punchy_moves/faces");
        write(faces.resolve("shapes/dot.json"), DOT);
        // bad declares a 3x2 grid with only one row, and broken is not valid JSON; both must be
        // skipped with a warning.
        write(faces.resolve("shapes/bad.json"), "{\"grids\": {\"3x2\": [\"###\"]}}");
        write(faces.resolve("shapes/broken.json"), "{\"grids\": ");
        write(faces.resolve("looks/wince.json"), "{\"eyes\": \"dot\", \"tears\": 1}");
        // sneak gets only a priority of 500, which puts it first among reactions.
        write(faces.resolve("triggers.json"), "{\"sneak\": {\"priority\": 500}, \"hurt\": \"wince\"}");
        write(game.resolve("config/punchy_expressions/faces/looks/sob.json"), "{\"extends\": \"wince\", \"sweat\": 1}");
        Minecraft minecraft = start().minecraft();
        assertNull(FaceLibrary.look("sob"), "the pack is not there yet");

        // The pack is selected and the resources reloaded, as F3+T does.
        minecraft.getResourcePackRepository().setSelected(
                List.of(new Pack("file/pack", Component.literal("pack"), Component.empty(), game.resolve("pack"))));
        // Warnings go to stderr, which is captured here to check that they name the bad shape and
        // the broken file.
        String warned = stderr(minecraft::reloadResourcePacks);

        assertTrue(FaceLibrary.lookNames().contains("wince"));
        assertTrue(FaceLibrary.shapeNames().contains("dot"));
        assertFalse(FaceLibrary.shapeNames().contains("bad"));
        assertFalse(FaceLibrary.shapeNames().contains("broken"));
        assertTrue(warned.contains("shape bad") && warned.contains("broken.json"), warned);
        assertEquals("sneak", FaceLibrary.reactions().get(0).id());
        assertEquals(500, FaceLibrary.reactions().get(0).priority());
        // sob extends the pack's wince, so it only resolves once the player's looks are rebuilt
        // over the pack, and it takes its tears from wince.
        assertEquals(1f, FaceLibrary.look("sob").part(FaceExpression.TEARS), "the player's looks are rebuilt over the pack");
        assertEquals("wince", FaceLibrary.lookFor("hurt", FaceExpression.LOOKS.get("hurt")).name());
    }

    @Test
    void studioShowComposesOverThePackAndClearPutsItBack() {
        FaceLibrary.Layer pack = FaceLibrary.build(java.util.Map.of(), java.util.Map.of(),
                java.util.Map.of("hurt", new FaceLibrary.Trigger("happy", 7)), FaceLibrary.Layer.EMPTY, FaceLog::warn);
        FaceLibrary.setPack(pack);
        // A null result counts as success here, and each show replaces the one before it whole.
        assertNull(StudioFaces.show("{\"dot\": " + DOT + "}", "{\"blink_twice\": {\"eyes\": \"dot\", \"blink\": 2}}"));
        assertNull(StudioFaces.show("{}", "{\"stare\": {\"wide\": 1}}"));

        assertNull(FaceLibrary.look("blink_twice"), "a second show replaces the first");
        assertEquals(1f, FaceLibrary.look("stare").part(FaceExpression.WIDE));
        assertEquals(7, priority("hurt"), "the pack's triggers stay");
        StudioFaces.clear();
        // clear puts back the very same pack layer object.
        assertSame(pack, FaceLibrary.packLayer());
        assertNull(FaceLibrary.look("stare"));
    }

    @Test
    void settingsAreWrittenAndReadBack() throws IOException {
        // Points the config folder at the temporary game folder. The switch to elsewhere below
        // makes FaceSettings reread an absent file and come up empty.
        FMLPaths.loadAbsolutePaths(game);
        FaceStyle style = FaceStyle.PLAIN.withManner(new FaceStyle.Manner(false, 0x123456, FaceStyle.Manner.LIDS,
                FaceStyle.AUTO, 0.75f, new FacePersonality(0.4f)));
        FaceSettings.setStyle("minecraft:skins/a", style);
        FaceSettings.setHatLayer("minecraft:skins/a", false);
        FaceSettings.setTriggerLook("hurt", "sad");
        FMLPaths.loadAbsolutePaths(game.resolve("elsewhere"));
        assertNull(FaceSettings.triggerLook("hurt"));

        FMLPaths.loadAbsolutePaths(game);
        // Back in the first folder the file is read again, so these values come from disk, not
        // memory.
        assertEquals(style, FaceSettings.styleFor(true, null, "minecraft:skins/a"));
        assertEquals(FaceStyle.PLAIN, FaceSettings.styleFor(false, null, "minecraft:skins/a"), "others show their marks");
        assertFalse(FaceSettings.hatLayer("minecraft:skins/a"));
        assertTrue(FaceSettings.withHat(true, "minecraft:skins/b"));
        assertEquals("sad", FaceSettings.triggerLook("hurt"));
    }

    @Test
    void badSettingsEntryIsWarnedAboutAndSkippedAndTheRestKept() throws IOException {
        FMLPaths.loadAbsolutePaths(game);
        // Two bad entries sit among good ones: a trigger whose value is an object, and a style
        // that is not Base64.
        write(game.resolve("config/punchy_expressions.json"), "{\"triggers\": {\"hurt\": {}, \"sneak\": \"sad\"}, \"skins\": "
                + "{\"minecraft:skins/a\": {\"style\": \"not base64!\"}, \"minecraft:skins/b\": {\"hat_layer\": false}}}");
        String warned = stderr(() -> assertFalse(FaceSettings.hatLayer("minecraft:skins/b")));
        assertTrue(warned.contains("trigger hurt") && warned.contains("skin minecraft:skins/a"), warned);
        assertEquals("sad", FaceSettings.triggerLook("sneak"));
        assertNull(FaceSettings.savedStyle("minecraft:skins/a"));
    }

    @Test
    void styleWithMannerAndPersonalityRoundTripsItsBytes() {
        FaceStyle style = new FaceStyle(FaceStyle.Light.PLAIN, new FaceStyle.Light(3, 5, 1.5f, 0.5f, 1f, 2f, 0xFF8800, -1),
                1.25f, true, false, "dot", 0xABCDEF, -1, true, false, true, 0x112233, -1,
                new FaceStyle.Manner(true, -1, FaceStyle.Manner.NO_RINGS, 0x445566, 1.35f, new FacePersonality(0.33f)));
        byte[] bytes = style.toBytes();
        // size must recover the full length from the bytes. A personality read at offset
        // bytes.length, past all the data, comes back CLASSIC.
        assertEquals(bytes.length, FaceStyle.size(bytes));
        assertEquals(style, FaceStyle.fromBytes(bytes));
        assertEquals(FacePersonality.CLASSIC, FacePersonality.fromBytes(bytes, bytes.length));
    }

    @Test
    void gridShapeDrawsTheLargestGridThatFitsCentredAndMirroredAtSizeOne() {
        FaceGridShape dot = FaceLibrary.parseShape("dot", com.google.gson.JsonParser.parseString(DOT).getAsJsonObject());
        // In a 6x4 area the 4x2 grid sits centred at columns 1 to 4, rows 1 to 2, with tone 1
        // printed as # and tone 2 as X.
        assertEquals("......\n.##...\n..XX..\n......\n", draw(dot, 6, 4, 2), "4x2, centred");
        // At size 1 the first row's ## moves from columns 1 to 2 over to columns 3 to 4. The
        // symmetric second row stays put.
        assertEquals("......\n...##.\n..XX..\n......\n", draw(dot, 6, 4, 1), "mirrored at size 1");
        // 4x2 is too wide for 3 columns, so the 2x1 grid is used. Centring 2 in 3 and 1 in 2 gives
        // offset 0, which puts it top left.
        assertEquals("#..\n...\n", draw(dot, 3, 2, 2), "only 2x1 fits");
        assertEquals(0xFF0000, dot.toneColor(2));
        // A tone with no colour gives -1.
        assertEquals(-1, dot.toneColor(1));
        assertEquals(1, dot.minRows());
    }

    private static int priority(String id) {
        return FaceLibrary.reactions().stream().filter(r -> r.id().equals(id)).findFirst().orElseThrow().priority();
    }

    private static String draw(FaceGridShape shape, int width, int rows, int size) {
        byte[] tones = shape.tones(width, rows, size);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < tones.length; i++) {
            out.append(tones[i] == 0 ? '.' : tones[i] == 1 ? '#' : 'X');
            // Breaks the line after every width cells, so the string shows the area row by row.
            if (i % width == width - 1) out.append('\n');
        }
        return out.toString();
    }

    static String stderr(Runnable run) {
        PrintStream old = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush makes everything printed reach the buffer, and finally restores the old stream
        // even when run throws.
        System.setErr(new PrintStream(out, true));
        try {
            run.run();
        } finally {
            System.setErr(old);
        }
        return out.toString();
    }
}
