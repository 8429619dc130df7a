/*
 * Holds the shoulder camera settings in static fields with built-in defaults, and load replaces
 * them from a properties file in the NeoForge config folder. load does nothing when the file is
 * missing and changes nothing if reading fails; otherwise each key is parsed on its own, with the
 * field's current value as the fallback. The getters hand the current values to the camera code.
 */
package solletro.client.camera;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.LoggerFactory;

/**
 * The shoulder camera's settings, read from one small properties file in the game's config folder.
 * A missing file, or a key it lacks, keeps the default.
 */
public final class ShoulderCameraSettings {
    public static final String FILE = "punchy_moves-camera.properties";

    private static boolean enabled = true;
    /** Blocks to the right of the eye, above it, and behind it. */
    private static float horizontal = 0.75F;
    private static float vertical = 0.15F;
    private static float depth = 2.5F;
    /** Degrees added to the view. */
    private static float rotationYaw;
    private static float rotationPitch;
    private static boolean bowAndCrossbowCameraFix = true;
    private static boolean spearAndTridentCameraFix = true;

    private ShoulderCameraSettings() {}

    public static void load() {
        Path file = FMLPaths.CONFIGDIR.get().resolve(FILE);
        // A missing file or a folder leaves every setting as it is.
        if (!Files.isRegularFile(file)) return;
        Properties values = new Properties();
        try (Reader reader = Files.newBufferedReader(file)) {
            values.load(reader);
        } catch (IOException e) {
            LoggerFactory.getLogger("punchy_moves").warn("Could not read {}", file, e);
            // Returning here leaves every setting unchanged, because the whole file is read before
            // any value is used.
            return;
        }
        // Each fallback is the field's current value, so a key dropped between loads keeps its
        // last read value, not the default.
        enabled = flag(values, "enabled", enabled);
        horizontal = number(values, "horizontal", horizontal);
        vertical = number(values, "vertical", vertical);
        depth = number(values, "depth", depth);
        rotationYaw = number(values, "rotation_yaw", rotationYaw);
        rotationPitch = number(values, "rotation_pitch", rotationPitch);
        bowAndCrossbowCameraFix = flag(values, "bow_and_crossbow_camera_fix", bowAndCrossbowCameraFix);
        spearAndTridentCameraFix = flag(values, "spear_and_trident_camera_fix", spearAndTridentCameraFix);
    }

    private static boolean flag(Properties values, String key, boolean fallback) {
        // Boolean.parseBoolean accepts only true, in any case; a present key with any other text
        // reads as false.
        return Boolean.parseBoolean(values.getProperty(key, String.valueOf(fallback)).trim());
    }

    private static float number(Properties values, String key, float fallback) {
        try {
            // A missing key or an unparseable number keeps the fallback; surrounding spaces are
            // trimmed first.
            return Float.parseFloat(values.getProperty(key, "").trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static boolean enabled() { return enabled; }
    public static float horizontal() { return horizontal; }
    public static float vertical() { return vertical; }
    public static float depth() { return depth; }
    public static float rotationYaw() { return rotationYaw; }
    public static float rotationPitch() { return rotationPitch; }
    public static boolean bowAndCrossbowCameraFix() { return bowAndCrossbowCameraFix; }
    public static boolean spearAndTridentCameraFix() { return spearAndTridentCameraFix; }
}
