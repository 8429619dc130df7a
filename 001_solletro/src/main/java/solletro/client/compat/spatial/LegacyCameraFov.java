/*
 * Calls GameRenderer's private getFov by reflection with the camera's own partial tick and true.
 * It looks the method up once and caches it, and it gives up for the session after the first
 * failure.
 */
package solletro.client.compat.spatial;

import java.lang.reflect.Method;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;

/** The field of view the game renders with this frame, read from GameRenderer's private getFov. */
public final class LegacyCameraFov {
    private static Method GET_FOV;
    /** Sticky: getFov could not be reached. */
    private static boolean failed;

    private LegacyCameraFov() {}

    /** Degrees, or NaN when it cannot be read. */
    public static float current(Camera camera) {
        // A null camera returns NaN without setting failed, so later calls with a camera still
        // try.
        if (failed || camera == null) return Float.NaN;
        try {
            if (GET_FOV == null) {
                Method method = GameRenderer.class.getDeclaredMethod("getFov", Camera.class, float.class, boolean.class);
                method.setAccessible(true);
                GET_FOV = method;
            }
            return ((Number) GET_FOV.invoke(Minecraft.getInstance().gameRenderer, camera,
                    camera.getPartialTickTime(), true)).floatValue();
        } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
            // Any reflective or linkage failure makes every later call return NaN at once, with no
            // retry and no log.
            failed = true;
            return Float.NaN;
        }
    }
}
