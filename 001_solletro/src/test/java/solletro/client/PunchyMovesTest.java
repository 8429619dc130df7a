/*
 * Drives a booted Scene client through levels, ticks and rendered frames, and checks the shoulder
 * camera and the player animations. It checks camera offsets per view and situation, easing across
 * frames, wall pull-in with avatar fade, and free look. It also checks proximity timing, swimming
 * and diving poses, foreign-animation handling and the conflicting-pack warning.
 * Scene.level(waterTop, y) gives a fresh world with water up to waterTop and the player's feet at
 * y. offset() reads the camera's horizontal, vertical and depth offset, and the helpers below
 * sample it per frame or per tick.
 */
package solletro.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solletro.client.animation.AnimationLibrary;
import solletro.client.camera.ShoulderCameraController;
import solletro.client.render.PlayerModelRoot;
import solletro.client.ui.ConflictingAnimationsScreen;
import solletro.client.ui.ConflictingAnimationsState.Project;

class PunchyMovesTest {
    /**
     * The root's forward pitch while swimming, a quarter turn.
     */
    private static final double SWIM = Math.PI / 2;

    @BeforeAll
    static void boot() throws Exception {
        // Starts the shared client once; every test then calls Scene.level for its own world.
        Scene.boot();
    }

    private static void wall(int z, Block block) {
        // A 17-wide, 4-high wall across x -8 to 8 and y 1 to 4 at depth z, 68 blocks in all.
        for (int x = -8; x <= 8; x++) for (int y = 1; y <= 4; y++) Scene.set(x, y, z, block);
    }

    private static double[] frame() throws InterruptedException {
        // Lets about 16 ms of wall-clock time pass, so time-based easing has one frame's worth to
        // advance.
        Thread.sleep(16);
        Scene.client.frame(0);
        return Scene.offset();
    }

    @Test
    void cameraBehindTheRightShoulderOnlyInTheBackView() throws Exception {
        Scene.level(0, 1);
        Scene.run(25);
        // After 25 ticks of settling, the back view sits 0.8 right, 0.2 up and 3 back.
        assertArrayEquals(new double[] {0.8, 0.2, 3}, Scene.offset(), 0.01);
        Scene.mc.options.setCameraType(CameraType.FIRST_PERSON);
        assertArrayEquals(new double[] {0, 0, 0}, frame(), 0.01);
        Scene.mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
        // The front view keeps no shoulder offset: it stays 4 in front on the plain axis.
        assertArrayEquals(new double[] {0, 0, -4}, frame(), 0.01);
    }

    @Test
    void theSpyglassBlendsTheCameraIntoTheEyeAndBackWithoutAJump() throws Exception {
        LocalPlayer player = Scene.level(0, 1);
        Scene.run(25);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SPYGLASS));
        player.startUsingItem(InteractionHand.MAIN_HAND);
        double[] last = Scene.offset();
        // Sixty frames into the spyglass the camera must be in the eye; then it is released, and
        // across all 120 frames no single step of depth may exceed 1.5.
        for (int i = 0; i < 120; i++) {
            if (i == 60) {
                assertArrayEquals(new double[] {0, 0, 0}, last, 0.01);
                player.stopUsingItem();
            }
            double[] now = frame();
            assertTrue(Math.abs(now[2] - last[2]) < 1.5, "frame " + i + ": " + last[2] + " to " + now[2]);
            last = now;
        }
        // By frame 120 the camera has eased fully back to the shoulder offset.
        assertArrayEquals(new double[] {0.8, 0.2, 3}, last, 0.01);
    }

    @Test
    void wallPullsTheCameraInAtOnceItEasesOutAndTheAvatarAndItsFaceFade() throws Exception {
        Scene.level(0, 1);
        eyedSkin();
        Scene.run(25);
        wall(-2, Blocks.STONE);
        // A wall 2 behind cuts depth below 1.6 within a single frame.
        double pulled = frame()[2];
        wall(-2, Blocks.AIR);
        double eased = frame()[2];
        // Once the wall is gone the depth rises over frames: one frame later it is above the
        // pulled value but still short of 2.9.
        assertTrue(pulled < 1.6 && eased > pulled && eased < 2.9, pulled + " then " + eased);
        Scene.run(25);
        assertEquals(3, Scene.offset()[2], 0.01);
        // Against the body the local player is drawn translucent.
        wall(-1, Blocks.STONE);
        // Emptying the ended buffers first leaves only this frame's vertices for the checks below.
        Scene.mc.renderBuffers().bufferSource().takeEnded();
        frame();
        List<MultiBufferSource.BufferSource.Vertex> drawn = Scene.mc.renderBuffers().bufferSource().takeEnded();
        assertTrue(drawn.stream().anyMatch(vertex -> vertex.type().texture().getNamespace().equals("punchy_expressions")),
                "the face mod draws the face");
        // Every vertex drawn against the near wall is translucent, with alpha under 128 of 255.
        assertTrue(drawn.stream().allMatch(vertex -> vertex.type().translucent() && vertex.color() >>> 24 < 128));
    }

    /** The player's skin: a plain face with a white and a dark pupil for each eye, as the face mod reads it. */
    private static void eyedSkin() {
        NativeImage image = new NativeImage(64, 64, false);
        // Fills the 8×8 face square at x and y 8 to 15 of the 64×64 skin with one colour.
        for (int x = 8; x < 16; x++) for (int y = 8; y < 16; y++) image.setPixelRGBA(x, y, 0xFF7D9CC6);
        for (int x : new int[] {9, 14}) {
            image.setPixelRGBA(x, 12, 0xFFFFFFFF);
            // Each pupil sits on the inner side of its white: x 9 puts its pupil at 10, and x 14
            // puts it at 13, both on row 12.
            image.setPixelRGBA(x + (x == 9 ? 1 : -1), 12, 0xFF201010);
        }
        Scene.mc.getTextureManager().register(Scene.mc.player.getSkin().texture(), new DynamicTexture(image));
    }

    @Test
    void freeLookTurnsTheCameraNotThePlayer() throws Exception {
        LocalPlayer player = Scene.level(0, 1);
        Scene.run(25);
        KeyMapping.set(InputConstants.KEY_LALT, true);
        // One tick lets the held key register as free look before the mouse moves.
        Scene.run(1);
        Scene.mc.mouseHandler.onMove(100, 0);
        frame();
        KeyMapping.set(InputConstants.KEY_LALT, false);
        // A mouse move of 100 turns only the camera, by 15 degrees of yaw; the player's yaw stays
        // 0.
        assertEquals(0, player.getYRot());
        assertEquals(15, Scene.mc.gameRenderer.getMainCamera().getYRot(), 0.01);
    }

    @Test
    void eachSituationMovesTheCameraTowardItsProfileOverFrames() throws Exception {
        Map<String, Consumer<LocalPlayer>> situations = Map.of(
                "fence", player -> Scene.set(0, 0, 0, Blocks.OAK_FENCE),
                "proximity_camera", player -> wall(2, Blocks.STONE),
                "elytra", player -> player.setFallFlying(true),
                "climbing", player -> Scene.set(0, 1, 0, Blocks.LADDER),
                "passenger", player -> player.startRiding(new Entity(Scene.mc.level, 1.4F, 1.6F) {}),
                "map_view", player -> player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.FILLED_MAP)),
                "bow_and_crossbow_camera_fix", player -> {
                    player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BOW));
                    player.startUsingItem(InteractionHand.MAIN_HAND);
                });
        for (var situation : situations.entrySet()) {
            // Each situation starts from a fresh level, so the unordered iteration of Map.of does
            // not matter.
            LocalPlayer player = Scene.level(0, 1);
            Scene.run(20);
            situation.getValue().accept(player);
            var profile = PlayerAnimationEngine.cameraProfile(situation.getKey());
            // Riding adds half the vehicle's height and its width.
            double riding = player.isPassenger() ? 1 : 0;
            // Expected is the named profile's offset, plus 0.8 up and 1.4 back when riding the
            // 1.4-wide, 1.6-high entity.
            double[] expected = {profile.horizontal(), profile.vertical() + 0.8 * riding, profile.depth() + 1.4 * riding};
            frame();
            double[] early = frame();
            // Two frames after the change, the summed vertical and depth gap is still over 0.1, so
            // the camera is easing, not jumping.
            assertTrue(Math.abs(early[1] - expected[1]) + Math.abs(early[2] - expected[2]) > 0.1, situation.getKey());
            Scene.run(20);
            // After 20 more ticks the offset has reached the profile within 0.05.
            assertArrayEquals(expected, Scene.offset(), 0.05, situation.getKey());
        }
    }

    /** The depth after a proximity update whose profile takes it from 3 to 1. */
    private static double proximity(double distance, boolean mining, boolean sprinting, float seconds) {
        ShoulderCameraController.updateProximityTransition(distance, mining, sprinting, seconds,
                new AnimationLibrary.CameraProfile(null, null, 1F), 1, 2.2F, 2, 5, 3.2F);
        return ShoulderCameraController.effectiveDepth();
    }

    @Test
    void proximityBlendsInSnapsCloseHoldsAfterMiningAndLetsGoWhileSprinting() {
        Scene.level(0, 1);
        // Activation is pushed through first, so the first proximity update starts from depth 3.
        ShoulderCameraController.updateActivationTransition(10);
        ShoulderCameraController.finishActivationFrame();
        // At distance 2 the depth blends in, 3 - 2(1 - e^-0.5) ≈ 2.213, which matches a rate of 5
        // over 0.1 s.
        assertEquals(3 - 2 * (1 - Math.exp(-0.5)), proximity(2, false, false, 0.1F), 1e-4);
        // At 0.5 it snaps straight to 1.
        assertEquals(1, proximity(0.5, false, false, 0.1F), 1e-4);
        proximity(5, true, false, 0.1F);
        // After mining, 1.9 s more (2.0 s in all) still holds at 1.
        assertEquals(1, proximity(5, false, false, 1.9F), 1e-4);
        // Another 0.2 s begins the ease out, 1 + 2(1 - e^-0.64) ≈ 1.945, which matches a rate of
        // 3.2 over 0.2 s.
        assertEquals(1 + 2 * (1 - Math.exp(-0.64)), proximity(5, false, false, 0.2F), 1e-4);
        proximity(0.5, false, false, 0.1F);
        // Sprinting lets go even while close and mining: 1 + 2(1 - e^-0.32) ≈ 1.548 after 0.1 s.
        assertEquals(1 + 2 * (1 - Math.exp(-0.32)), proximity(0.5, true, true, 0.1F), 1e-4);
    }

    private static ModelPart root() {
        return PlayerModelRoot.root(Scene.model(PlayerSkin.Model.WIDE));
    }

    /** How far the drawn body reaches along the view (+z) after a tick, in blocks. */
    private static double drawnLength() throws Exception {
        Scene.run(1);
        var buffers = Scene.mc.renderBuffers().bufferSource();
        // Clearing first means only the frame drawn next is measured.
        buffers.takeEnded();
        Scene.client.frame(0);
        var z = buffers.takeEnded().stream().mapToDouble(v -> v.z()).summaryStatistics();
        // The span between the nearest and farthest vertex along z.
        return z.getMax() - z.getMin();
    }

    /** How far the right arm's stroke turns in one tick. */
    private static double strokePerTick() throws Exception {
        float before = Scene.model(PlayerSkin.Model.WIDE).rightArm.xRot;
        Scene.run(1);
        // IEEEremainder wraps the change into -π..π, so an arm passing a full turn counts as
        // small: 3.0 to -3.0 gives -6.0 + 2π ≈ 0.283.
        return Math.IEEEremainder(Scene.model(PlayerSkin.Model.WIDE).rightArm.xRot - before, 2 * Math.PI);
    }

    @Test
    void deepWaterSwimsTheWholeBodyThroughItsRootWithStrokesAtThePlaybackRate() throws Exception {
        // The wide and slim models each carry their own root.
        assertNotSame(root(), PlayerModelRoot.root(Scene.model(PlayerSkin.Model.SLIM)));
        Scene.level(0, 1);
        // Standing on dry ground the body spans under 1 block along the view; in deep water it
        // lies along it, over 1.5.
        assertTrue(drawnLength() < 1);
        LocalPlayer player = Scene.level(4, 2);
        assertTrue(drawnLength() > 1.5, "lies along the view");
        assertEquals(SWIM, root().xRot, 1e-4);
        player.setDeltaMovement(new Vec3(0, 0, 0.1));
        Scene.run(1);
        double swimming = strokePerTick();
        player.setSprinting(true);
        Scene.run(1);
        // Speed 0.1 plays at 0.5; sprinting takes it up by its capped 1.25.
        assertTrue(swimming > 0);
        // Sprinting makes the stroke per tick 1.25 times the plain swimming stroke.
        assertEquals(1.25, strokePerTick() / swimming, 0.01);
    }

    @Test
    void submergedHoldsNearTheSurfaceAndWadingKeepsTheStandingEye() throws Exception {
        // Water from y 1 to 2 has its surface at 2 8/9; the eye stands 1.62 over the feet.
        double surfaceFeet = 2 + 8 / 9.0 - 1.62;
        // The feet go deep, just under the eye line, higher, then back to the second height.
        double[] feet = {1, surfaceFeet + 0.03, surfaceFeet + 0.08, surfaceFeet + 0.03};
        double[] pose = {SWIM, SWIM, 0, 0};
        LocalPlayer player = Scene.level(2, 1);
        for (int i = 0; i < feet.length; i++) {
            player.setPos(0.5, feet[i], 0.5);
            Scene.run(1);
            // The fourth step repeats the second height but expects the standing pose, so once
            // wading, the same depth keeps wading.
            assertEquals(pose[i], root().xRot, 1e-4, "at " + feet[i]);
            // The eye height is the standing 1.62 when the pose is upright, and the given 0.4
            // while swimming.
            assertEquals(pose[i] == 0 ? 1.62F : 0.4F, PlayerAnimationEngine.swimmingCameraEyeHeight(player, 0, 0.4F));
        }
    }

    /** How high the shoulder camera's pivot stands over the feet after a second in this water (0.2 is its own rise). */
    private static double pivotHeight(int waterTop, double y, boolean sprinting, boolean crouching) throws Exception {
        LocalPlayer player = Scene.level(waterTop, y);
        player.setSprinting(sprinting);
        player.setShiftKeyDown(crouching);
        Scene.run(20);
        // The camera's height above the feet, minus the pivot's own 0.2 rise.
        return Scene.mc.gameRenderer.getMainCamera().getPosition().y - y - 0.2;
    }

    @Test
    void theCameraPivotKeepsTheStandingEyeWadingAndFollowsThePoseOtherwise() throws Exception {
        // Wading while sprinting keeps the standing 1.62; swimming in deep water drops the pivot
        // to 0.4; crouching on land gives 1.27.
        assertEquals(1.62, pivotHeight(1, 1, true, false), 0.01);
        assertEquals(0.4, pivotHeight(4, 2, true, false), 0.01);
        assertEquals(1.27, pivotHeight(0, 1, false, true), 0.01);
    }

    @Test
    void foreignLocomotionTakesOffTheUnownedBaseAndSmallChangesAreUndone() throws Exception {
        LocalPlayer player = Scene.level(4, 2);
        Scene.run(3);
        var model = Scene.model(PlayerSkin.Model.WIDE);
        var buffer = Scene.mc.renderBuffers().bufferSource().getBuffer(RenderType.entityCutoutNoCull(null));
        // Another mod turns the root after the base: it controls locomotion, so the stroke comes off the arms.
        model.setupAnim(player, 0, 0, player.tickCount, 0, 0);
        assertTrue(Math.abs(model.rightArm.xRot - model.leftArm.xRot) > 1);
        root().xRot += 1;
        // color -1 sets every bit, so the draw is opaque white; only the pose side effects are
        // checked.
        model.renderToBuffer(new PoseStack(), buffer, 0, 0, -1);
        // A root turned a whole radian after the base is kept, and the arms drop their stroke to
        // under 0.15.
        assertEquals(SWIM + 1, root().xRot, 1e-4);
        assertTrue(Math.abs(model.rightArm.xRot) < 0.15 && Math.abs(model.leftArm.xRot) < 0.15, "idle arms");
        // A change within the overlay tolerance is not control: the base is written back.
        model.setupAnim(player, 0, 0, player.tickCount, 0, 0);
        root().xRot += 0.05F;
        model.renderToBuffer(new PoseStack(), buffer, 0, 0, -1);
        // A 0.05 turn is undone, and the root returns to the swimming pitch.
        assertEquals(SWIM, root().xRot, 1e-4);
    }

    /** After a tick: the texts of the screen it left open, or null. */
    static List<String> tickShows() {
        Scene.client.tick();
        // Null means the tick left no screen open; otherwise one frame is drawn so its texts can
        // be read.
        if (Scene.mc.screen == null) return null;
        Scene.client.frame(0);
        return Scene.mc.gameRenderer.lastGui().drawn().stream().map(drawn -> drawn.text()).toList();
    }

    @Test
    void aSelectedFaPlayerPackIsWarnedOfOnce() {
        Scene.level(0, 1);
        Scene.mc.getResourcePackRepository().setSelected(List.of(new Pack("file/FA-Player",
                Component.literal("FA-Player"), Component.empty(), Path.of("."))));
        // Another screen open, or no world: nothing changes.
        Screen chest = new ContainerScreen(new ChestMenu(3), Component.literal("Chest"));
        Scene.mc.setScreen(chest);
        tickShows();
        // With a chest open, the tick leaves that screen in place.
        assertSame(chest, Scene.mc.screen);
        Scene.mc.setScreen(null);
        var level = Scene.mc.level;
        Scene.mc.level = null;
        // With no level, nothing is opened.
        assertNull(tickShows());

        Scene.mc.level = level;
        assertTrue(tickShows().contains(Project.FA_PLAYER.title()));
        Screen warning = Scene.mc.screen;
        assertInstanceOf(ConflictingAnimationsScreen.class, warning);
        // Its button goes back to the game, and the warning does not come back.
        assertTrue(warning.mouseClicked(warning.width / 2.0, warning.height - 30, 0));
        // Closed, and one more tick does not bring the warning back.
        assertNull(tickShows());
        // Clears the pack selection so later tests do not see it.
        Scene.mc.getResourcePackRepository().setSelected(List.of());
    }

    @Test
    void onlyAHighFallDivesNotAHopBackInNorAFirstTickBelowYZero() throws Exception {
        // Water from y 1 to 4: a fall from y 12 dives, arms forward.
        LocalPlayer player = Scene.level(4, 12);
        Scene.run(1);
        player.setPos(0.5, 4.2, 0.5);
        Scene.run(1);
        // The right arm's pitch of π after the high fall marks the dive.
        assertEquals(Math.PI, Scene.model(PlayerSkin.Model.WIDE).rightArm.xRot, 1e-4);
        // It swims on, hops out and falls back in from 0.7 above: it wades.
        player.input.forwardImpulse = 1;
        Scene.run(2);
        player.input.forwardImpulse = 0;
        player.setPos(0.5, 5.3, 0.5);
        Scene.run(1);
        player.setPos(0.5, 4.6, 0.5);
        // A drop from 5.3 to 4.6 back into the water gives the upright root, not a dive.
        Scene.run(1);
        assertEquals(0, root().xRot, 1e-4);
        // First seen wading in water under y 0.
        Scene.level(0, -10);
        Scene.set(0, -10, 0, Blocks.WATER);
        Scene.run(1);
        // A player whose first tick in water is below y 0 is also upright.
        assertEquals(0, root().xRot, 1e-4);
    }
}
