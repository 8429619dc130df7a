/*
 * Runs with Spatial's classes loaded. It drives an open chest screen through ticks, and reads
 * Spatial's layout, config and editor state by reflection. The tests check how the camera is
 * handed over, the distance, side offset, yaw and scale the coordinator gives, and the camera
 * position when the player rides. The tests run in @Order and share the client, player and chest
 * screen set up once in `boot`. Each test puts back the arm, FOV, config and screen it changes,
 * except the last one, which leaves the player riding.
 */
package solletro.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import net.minecraft.client.CameraType;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.inventory.ChestMenu;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import solletro.client.compat.spatial.SpatialLayoutCoordinator;

/** The Spatial GUI stand-in is on the class path. The layout's failure is sticky, so it comes last. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SpatialLayoutWithModsTest {
    /**
     * The relative class names used below are appended to this package prefix.
     */
    private static final String SPATIAL = "org.tastytrash.spatialGUI.";

    @BeforeAll
    static void boot() throws Exception {
        Scene.boot();
        Scene.level(0, 1);
        Scene.mc.setScreen(new ContainerScreen(new ChestMenu(3), Component.literal("Chest")));
    }

    /** What Spatial draws its screen with after two ticks: distance, offsetX, yaw, scale. */
    private static float[] layout() throws Exception {
        // Two ticks, each with three frames, run before reading, so the layout reflects any state
        // changed just before.
        Scene.run(2);
        Object layout = field("api.SpatialGuiApi", "layout").get(null);
        String[] names = {"distance", "offsetX", "yaw", "scale"};
        float[] values = new float[4];
        // Casting an Object to float unboxes it, so each accessor must return a Float.
        for (int i = 0; i < 4; i++) values[i] = (float) layout.getClass().getMethod(names[i]).invoke(layout);
        return values;
    }

    private static Field field(String type, String name) throws ReflectiveOperationException {
        // getDeclaredField also finds private fields, and setAccessible allows them to be read and
        // written.
        Field field = Class.forName(SPATIAL + type).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    @Order(0)
    void spatialsCameraReachesTheShoulderWithinASecondAndIsPlacedOnEveryClosingFrame() throws Exception {
        Screen chest = Scene.mc.screen;
        // The chest stays open in first person for 20 ticks first, so the later switch starts from
        // that view.
        Scene.mc.options.setCameraType(CameraType.FIRST_PERSON);
        Scene.run(20);
        // Opened again in the back view, with no tick between for the mods warning to open.
        Scene.mc.setScreen(null);
        // Five frames run without a tick in between.
        for (int frame = 0; frame < 5; frame++) Scene.client.frame(0);
        Scene.mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        Scene.mc.setScreen(chest);
        Scene.run(20);
        // After 20 more ticks, about a second of frames, the camera sits at the configured 0.8
        // right, 0.2 up and 3 back, within 0.05.
        assertArrayEquals(new double[] {0.8, 0.2, 3}, Scene.offset(), 0.05);
        Scene.mc.setScreen(null);
        // On each of the six frames after the screen closes, the camera stays 3 back.
        for (int frame = 0; frame < 6; frame++) {
            Scene.client.frame(0);
            assertEquals(3, Scene.offset()[2], 0.05, "frame " + frame);
        }
        // The chest is reopened because the later tests read the layout from it.
        Scene.mc.setScreen(chest);
    }

    @Test
    @Order(1)
    void containerScreenStandsBesideTheShoulder() throws Exception {
        float[] layout = layout();
        // The expected distance is the coordinator's own distance plus 0.30.
        float distance = SpatialLayoutCoordinator.distance() + 0.30F;
        // This is Spatial's own auto-FOV distance at FOV 70, which readableScale takes as input.
        float own = (float) Class.forName(SPATIAL + "util.CameraUtil")
                .getMethod("calculateAutoFovDistance", float.class, boolean.class).invoke(null, 70F, true);
        assertEquals(distance, layout[0]);
        // With the right arm as main arm, the screen sits 0.22 to the left.
        assertEquals(-0.22F, layout[1]);
        assertEquals(SpatialLayoutCoordinator.readableScale(1F, own, distance, Scene.mc.screen.height, 70, 70),
                layout[3], 1e-6F);
        // Spatial's camera stands on the shoulder through the handoff, not straight behind.
        assertTrue(Scene.offset()[0] > 0.1);
        // Each frame reads the FOV anew.
        Scene.mc.options.fov().set(90);
        // At FOV 90 the distance becomes 0.95 + 0.30. The FOV is then set back to 70 for the tests
        // that follow.
        assertEquals(0.95F + 0.30F, layout()[0]);
        Scene.mc.options.fov().set(70);
    }

    @Test
    @Order(2)
    void mirroredOrLeftToSpatial() throws Exception {
        // A left main arm flips the offset to +0.22, and mirrorThirdPerson flips it back to -0.22.
        // Both are reset afterward.
        Scene.mc.player.setMainArm(HumanoidArm.LEFT);
        assertEquals(0.22F, layout()[1]);
        Object config = Class.forName(SPATIAL + "config.ConfigManager").getMethod("config").invoke(null);
        config.getClass().getField("mirrorThirdPerson").setBoolean(config, true);
        assertEquals(-0.22F, layout()[1]);
        config.getClass().getField("mirrorThirdPerson").setBoolean(config, false);
        Scene.mc.player.setMainArm(HumanoidArm.RIGHT);

        // Spatial's own layout faces the camera straight on (yaw 180).
        field("editor.EditorMode", "previewing").setBoolean(null, true);
        assertEquals(180F, layout()[2]);
        field("editor.EditorMode", "previewing").setBoolean(null, false);
        Screen chest = Scene.mc.screen;
        Scene.mc.setScreen(new Screen(Component.literal("Options")) {});
        assertEquals(180F, layout()[2]);
        Scene.mc.setScreen(chest);
        assertEquals(160F, layout()[2]);

        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard error is sent to an auto-flushing buffer so its text can be counted; the
        // finally block restores it even if an assertion fails.
        System.setErr(new PrintStream(log, true));
        try {
            // An object of the wrong type comes back unchanged rather than being laid out.
            assertSame("not a layout", SpatialLayoutCoordinator.panel("not a layout"));
            // After the failed call the yaw is 180 again, the value these tests show for Spatial's
            // own layout.
            assertEquals(180F, layout()[2]);
            SpatialLayoutCoordinator.panel("not a layout");
        } finally {
            System.setErr(err);
        }
        // Splitting with limit -1 keeps the pieces at both ends, so a length of 2 means the
        // message appears exactly once, even though panel failed twice.
        assertEquals(2, log.toString().split("layout adapter unavailable", -1).length);
    }

    @Test
    @Order(3)
    void spatialsCameraTakesTheRidersViewThroughTheHandoff() throws Exception {
        // Up 0.8 is half of 1.6 and back 1.4 matches 1.4, so the entity's two sizes are taken as
        // width 1.4 and height 1.6.
        Scene.mc.player.startRiding(new Entity(Scene.mc.level, 1.4F, 1.6F) {});
        // Forty ticks allow the camera to settle before the offset is measured.
        Scene.run(40);
        // The passenger profile pushed up by half the vehicle's height and back by its width.
        assertArrayEquals(new double[] {0.7, 0.3 + 0.8, 2.6 + 1.4}, Scene.offset(), 0.05);
    }
}
