/*
 * Finds Spatial's API class by name once and keeps Method handles for its three static queries.
 * Every query and handOff first passes through available(), which does the lookup on its first
 * call. Any later failure in a call goes through fail(), which sets the shared failed flag, so
 * every query then answers null or false.
 */
package solletro.client.compat.spatial;

import java.lang.reflect.Method;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import net.minecraft.client.Camera;

import org.slf4j.LoggerFactory;

/**
 * What the optional Spatial GUI mod says of the screen it shows in the world, read by reflection so
 * nothing of it is needed at compile time. A failure once the mod is found is logged and turns the
 * adapter off for the rest of the session.
 */
public final class SpatialApiAdapter {
    private static final String API = "org.tastytrash.spatialGUI.api.SpatialGuiApi";
    // Reflection handles into Spatial's API, resolved on first use.
    private static Method SCREEN;
    private static Method CLOSING;
    private static Method THIRD_PERSON;
    private static boolean resolved;
    /** Sticky: the mod is absent or failed once. */
    private static boolean failed;

    private SpatialApiAdapter() {}

    public static boolean available() {
        if (!resolved) {
            // Set before the lookup, so a failed lookup is never attempted again.
            resolved = true;
            try {
                Class<?> api = Class.forName(API);
                SCREEN = api.getMethod("currentScreen");
                CLOSING = api.getMethod("isClosing");
                THIRD_PERSON = api.getMethod("isThirdPerson");
            } catch (ClassNotFoundException absent) {
                // An absent mod is the normal case: it turns the adapter off without logging.
                failed = true;
            } catch (ReflectiveOperationException | LinkageError failure) {
                fail(failure);
            }
        }
        return !failed;
    }

    /** Spatial is animating its screen away. */
    public static boolean closing() {
        // Boolean.TRUE.equals turns the null that call() returns on failure into false.
        return Boolean.TRUE.equals(call(CLOSING));
    }

    /** Spatial shows its screen in its third-person view, with the camera pulled back. */
    public static boolean thirdPerson() {
        return Boolean.TRUE.equals(call(THIRD_PERSON));
    }

    /** The screen Spatial shows in the world, or null. */
    public static Object screen() {
        return call(SCREEN);
    }

    /**
     * Hands Spatial our container layout and the target pose for its third-person camera. False
     * when the mod is absent or refuses them.
     */
    public static boolean handOff(UnaryOperator<Object> layout, Consumer<Camera> cameraTarget) {
        if (!available()) return false;
        try {
            // The API class comes from a resolved handle, so available() must have succeeded
            // first, which the check above ensures.
            Class<?> api = SCREEN.getDeclaringClass();
            api.getMethod("setLayoutProvider", UnaryOperator.class).invoke(null, layout);
            api.getMethod("setCameraTarget", Consumer.class).invoke(null, cameraTarget);
            // True only after both setters were invoked without throwing; a failure in either
            // returns false and disables the adapter.
            return true;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
            fail(failure);
            return false;
        }
    }

    private static Object call(Method method) {
        if (!available()) return null;
        try {
            // The API methods are static, so the receiver is null.
            return method.invoke(null);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
            fail(failure);
            return null;
        }
    }

    private static void fail(Throwable failure) {
        failed = true;
        LoggerFactory.getLogger("punchy_moves").warn("Spatial GUI API unavailable", failure);
    }
}
