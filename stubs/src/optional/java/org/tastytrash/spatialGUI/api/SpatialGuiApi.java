package org.tastytrash.spatialGUI.api;

import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.tastytrash.spatialGUI.config.ConfigManager;
import org.tastytrash.spatialGUI.util.CameraUtil;
import org.tastytrash.spatialGUI.util.RenderUtil.ScreenTransformConfig;

/**
 * Stand-in for the optional mod Spatial GUI's API: the screen it shows in the world (and whether it
 * is closing, and in its third-person view), and the container layout and third-person camera
 * target that another mod hands it. Each frame it takes the game's screen, moves the camera to the
 * target in third person and lays the screen out.
 */
public final class SpatialGuiApi {
    /** Frames the closing animation lasts. */
    private static final int CLOSING_FRAMES = 4;
    private static Screen screen;
    private static boolean thirdPerson;
    private static int closingFrames;
    private static UnaryOperator<ScreenTransformConfig> layoutProvider = UnaryOperator.identity();
    private static Consumer<Camera> cameraTarget;
    /** The layout the screen is drawn with this frame. */
    private static ScreenTransformConfig layout;

    /** The game session's bus its frame work listens on. */
    private static IEventBus bus;

    private SpatialGuiApi() {}

    public static Screen currentScreen() { session(); return screen; }
    public static boolean isClosing() { session(); return closingFrames > 0; }
    public static boolean isThirdPerson() { session(); return thirdPerson; }
    public static void setLayoutProvider(UnaryOperator<ScreenTransformConfig> provider) { session(); layoutProvider = provider; }
    public static void setCameraTarget(Consumer<Camera> target) { session(); cameraTarget = target; }

    /**
     * The stand-in has no loader entry point: its frame work starts, afresh, in each game session when
     * its API is first reached there.
     */
    private static void session() {
        if (bus != NeoForge.EVENT_BUS) {
            bus = NeoForge.EVENT_BUS;
            screen = null;
            closingFrames = 0;
            layoutProvider = UnaryOperator.identity();
            cameraTarget = null;
            layout = null;
            bus.addListener(RenderLevelStageEvent.class, SpatialGuiApi::frame);
        }
    }

    private static void frame(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) return;
        Minecraft client = Minecraft.getInstance();
        if (screen != null && client.screen != screen) {
            // The old screen animates away before the next one is taken.
            if (closingFrames == 0) closingFrames = CLOSING_FRAMES;
            else if (--closingFrames == 0) screen = null;
        }
        if (screen == null && client.screen != null) {
            screen = client.screen;
            thirdPerson = !client.options.getCameraType().isFirstPerson();
        }
        if (screen == null) {
            layout = null;
            return;
        }
        if (thirdPerson && cameraTarget != null) cameraTarget.accept(event.getCamera());
        ConfigManager.Config config = ConfigManager.config();
        float fov = client.options.fov().get();
        float side = CameraUtil.calculateAutoFovSideOffset(fov, thirdPerson) * (config.mirrorThirdPerson ? -1F : 1F);
        layout = layoutProvider.apply(new ScreenTransformConfig(CameraUtil.calculateAutoFovDistance(fov, thirdPerson),
                side, 0F, 180F, 0F, config.screenScale));
    }
}
