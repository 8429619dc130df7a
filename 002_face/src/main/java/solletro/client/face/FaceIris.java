/*
 * Looks up the shader mod's API by reflection on first use, keeps its instance and shadow-pass
 * method in static fields, and answers false whenever the lookup or a later call fails.
 */
package solletro.client.face;

import java.lang.reflect.Method;

/**
 * Asks the shader mod Iris, through its public API at runtime and without a compile-time
 * dependency, whether it is drawing its shadow pass.
 *
 * <p>When the mod is absent its API never loads and {@link #shadowPass} is false.
 */
public final class FaceIris {
    private static Object api;
    private static Method shadowPass;
    /**
     * Set before the lookup runs, so a failed or absent API is searched for only once.
     */
    private static boolean looked;

    private FaceIris() {
    }

    /** Whether the shader mod is drawing its shadow pass; false without it, or when its API moved. */
    public static boolean shadowPass() {
        if (!find()) {
            return false;
        }
        try {
            return (Boolean) shadowPass.invoke(api);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Its API moved: release the hook rather than call it again.
            api = null;
            return false;
        }
    }

    private static boolean find() {
        if (!looked) {
            looked = true;
            try {
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                if (loader == null) {
                    loader = FaceIris.class.getClassLoader();
                }
                // Loads and initialises the class through the context loader, falling back to this
                // class's loader; a caught failure leaves api null, so find() keeps returning
                // false.
                Class<?> type = Class.forName("net.irisshaders.iris.api.v0.IrisApi", true, loader);
                shadowPass = type.getMethod("isRenderingShadowPass");
                api = type.getMethod("getInstance").invoke(null);
            } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
                api = null;
            }
        }
        return api != null;
    }
}
