/*
 * Replaces the Spatial GUI mod's container-screen layout with a shoulder-camera panel when every
 * precondition holds, reaching that mod only through reflection. active() gates everything: it
 * checks settings and camera ownership, resolves the reflective handles once, and sets a failure
 * flag on any reflective error so later calls return false. panel() takes the mod's own layout
 * object and builds a new one whose distance, side and scale come from the current field of view.
 * effectiveFov() keeps its value until beginFrame() clears it, so beginFrame() is expected once
 * per frame before the geometry helpers run.
 */
package solletro.client.compat.spatial;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.entity.HumanoidArm;

import org.slf4j.LoggerFactory;

import solletro.client.compat.SpatialGuiCompat;
import solletro.client.compat.SpatialGuiSettings;

public final class SpatialLayoutCoordinator {
    // Reflection handles into the optional Spatial GUI mod, resolved on first use.
    private static Constructor<?> LAYOUT;
    private static Method CONFIG;
    private static Method PREVIEWING;
    private static Method LAYOUT_DISTANCE;
    private static Field MIRROR_SETTING;
    private static Field USER_SCALE;
    private static Field BASELINE_FOV;
    /**
     * Stays true after any reflective failure because nothing resets it, so a partially resolved
     * set of handles is never used.
     */
    private static boolean failed;
    /**
     * Last decision made while the screen was not closing; it is replayed unchanged while closing
     * so the layout does not switch partway through.
     */
    private static boolean closingLayout;
    /**
     * Field of view cached for the current frame; NaN means it has not been computed yet.
     */
    private static float frameFov = Float.NaN;
    public static boolean cameraHeightHook;
    private SpatialLayoutCoordinator() {}

    public static boolean active() {
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.player == null || !client.player.isAlive()
                || SpatialGuiSettings.mode() != SpatialGuiSettings.Mode.FULL
                || !SpatialGuiSettings.enabled(SpatialGuiSettings.Option.SHOULDER_CAMERA)
                || !SpatialApiAdapter.available()
                || failed
                || !SpatialGuiCompat.ownsCamera()) {
            return false;
        }

        try {
            // Resolves every handle in one pass; the two CameraUtil lookups are not stored and
            // only make resolution fail when those methods are absent.
            if (LAYOUT == null) {
                LAYOUT = Class.forName("org.tastytrash.spatialGUI.util.RenderUtil$ScreenTransformConfig")
                        .getConstructor(float.class, float.class, float.class, float.class, float.class, float.class);
                LAYOUT_DISTANCE = LAYOUT.getDeclaringClass().getMethod("distance");
                CONFIG = Class.forName("org.tastytrash.spatialGUI.config.ConfigManager").getMethod("config");
                MIRROR_SETTING = CONFIG.getReturnType().getField("mirrorThirdPerson");
                USER_SCALE = CONFIG.getReturnType().getField("screenScale");
                BASELINE_FOV = CONFIG.getReturnType().getField("autoScaleBaselineFov");
                PREVIEWING = Class.forName("org.tastytrash.spatialGUI.editor.EditorMode").getMethod("previewing");
                Class<?> camera = Class.forName("org.tastytrash.spatialGUI.util.CameraUtil");
                camera.getMethod("calculateAutoFovDistance", float.class, boolean.class);
                camera.getMethod("calculateAutoFovSideOffset", float.class, boolean.class);
            }
            // While the mod's editor is previewing, its own layout is left in place.
            if (Boolean.TRUE.equals(PREVIEWING.invoke(null))) return false;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
            failed = true;
            return false;
        }

        if (SpatialApiAdapter.closing()) return closingLayout;
        // Only a third-person view that shows the adapter's own screen, and only a container
        // screen, gets the shoulder layout.
        closingLayout = SpatialApiAdapter.thirdPerson()
                && SpatialApiAdapter.screen() == client.screen
                && client.screen instanceof AbstractContainerScreen<?>;
        return closingLayout;
    }

    public static float distance() {
        return distanceForFov(effectiveFov());
    }

    public static void beginFrame() { frameFov = Float.NaN; }

    public static float effectiveFov() {
        // Any non-finite cache, including the NaN set by beginFrame(), triggers a recompute.
        if (!Float.isFinite(frameFov)) {
            Minecraft client = Minecraft.getInstance();
            Camera camera = client.gameRenderer.getMainCamera();
            frameFov = LegacyCameraFov.current(camera);
            // Values outside (1, 179) and NaN fall back to the options' integer FOV, which is
            // cached even if it also lies outside that range.
            if (!(frameFov > 1F && frameFov < 179F)) frameFov = client.options.fov().get().intValue();
        }
        return frameFov;
    }

    public static float distanceForFov(double fov) {
        double verticalMetres = 0.95D;
        // Distance at which a 0.95 half-height spans half the vertical FOV, clamped to [0.95,
        // 4.5]: FOV 70 gives 0.95 / tan 35° ≈ 1.36, FOV 90 gives 0.95, and FOV 10 gives about
        // 10.9, which is clamped to 4.5.
        return (float) Math.max(0.95D, Math.min(4.5D, verticalMetres / Math.tan(Math.toRadians(fov * 0.5D))));
    }

    public static double pitchForDistance(float distance) {
        double lowerHeight = 0.4D;
        double upperHeight = 1.4D;
        // Half the angle between the sight lines to heights 0.4 and 1.4 at this distance, in
        // degrees; at distance 1 that is (54.5° − 21.8°) / 2 ≈ 16.3°.
        return Math.toDegrees((Math.atan(upperHeight / distance) - Math.atan(lowerHeight / distance))
                * 0.5D);
    }

    public static float scaleForDistance(float scale, float defaultDistance, float currentDistance) {
        // Leaves the scale unchanged for a near-zero default, a non-positive current distance, or
        // any NaN or infinite input, which the sum catches in one test; otherwise scale 1 moved
        // from default 2 to current 3 becomes 1.5.
        if (defaultDistance <= 0.001F || currentDistance <= 0F || !Float.isFinite(scale + defaultDistance
                + currentDistance)) {
            return scale;
        }
        return scale * (currentDistance / defaultDistance);
    }

    public static float readableScale(float userScale, float defaultDistance, float currentDistance,
            int guiHeight, double fov, double autoBaselineFov) {
        float distanceScaled = scaleForDistance(userScale, defaultDistance, currentDistance);
        // An invalid GUI height or FOV skips the readability factors; otherwise a 480-high GUI at
        // equal FOVs doubles the distance-scaled value, and an FOV wider than the baseline
        // enlarges it by the ratio of the half-angle tangents.
        if (guiHeight <= 0 || !(fov > 1D && fov < 179D)
                || !(autoBaselineFov > 1D && autoBaselineFov < 179D)) {
            return distanceScaled;
        }
        return (float) (distanceScaled * guiHeight / 240.0F * Math.tan(Math.toRadians(fov * 0.5D))
                / Math.tan(Math.toRadians(autoBaselineFov * 0.5D)));
    }

    public static float side() {
        // panel() uses only the sign: negative by default, positive for a left main arm when
        // mirroring for left-handed players is on.
        return Minecraft.getInstance().player.getMainArm() == HumanoidArm.LEFT
                && SpatialGuiSettings.enabled(SpatialGuiSettings.Option.MIRROR_LEFT_HANDED)
                ? 0.95F : -0.95F;
    }

    public static Object panel(Object original) {
        // active() also resolves the reflective handles used below, so it must run first.
        if (!active() || original == null) return original;
        try {
            Object configuration = CONFIG.invoke(null);
            boolean mirror = MIRROR_SETTING.getBoolean(configuration);
            // The mod's own third-person mirror setting flips the side once more.
            float sign = Math.signum(side()) * (mirror ? -1F : 1F);
            // The panel sits 0.30 beyond the FOV distance, and the scale is computed for this
            // larger distance.
            float panelDistance = distance() + 0.30F;
            Object screen = SpatialApiAdapter.screen();
            // Without a Screen, 240 is used, which makes the height factor in readableScale()
            // equal 1.
            int guiHeight = screen instanceof Screen gui ? gui.height : 240;
            // The original layout's distance serves as the default distance that the user's scale
            // applies to.
            float displayScale = readableScale(((Number) USER_SCALE.get(configuration)).floatValue(),
                    ((Number) LAYOUT_DISTANCE.invoke(original)).floatValue(), panelDistance,
                    guiHeight, effectiveFov(),
                    ((Number) BASELINE_FOV.get(configuration)).doubleValue());
            // Arguments follow the six-float constructor resolved in active(); the fourth is 160
            // for a negative side and 200 otherwise, mirrored around 180.
            return LAYOUT.newInstance(panelDistance, sign * 0.22F, -0.30F,
                    sign < 0F ? 160F : 200F, 0F, displayScale);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
            // Setting the flag makes active() return false from now on, so this warning appears at
            // most once and the mod's original layout is used.
            failed = true;
            LoggerFactory.getLogger("punchy_moves")
                    .warn("Spatial FULL layout adapter unavailable", failure);
            return original;
        }
    }
}
