/*
 * Holds the compat mode and a set of on/off options in static state that starts at the defaults.
 * load() replaces that state from the config file, and SpatialGuiCompat.register() calls it before
 * reading mode().
 */
package solletro.client.compat;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.LoggerFactory;

/**
 * How the Spatial GUI compat behaves, from {@code punchy_moves-spatial.properties} in the config
 * folder: {@code mode=FULL|OFF} and one {@code true|false} line per option (lower-case name). Every
 * value defaults to FULL or on when the file or a line is absent.
 */
public final class SpatialGuiSettings {
    /** OFF leaves Spatial alone; FULL places container screens beside the shoulder camera. */
    public enum Mode { OFF, FULL }

    /**
     * Each option's file key is its lower-case name, e.g. "shoulder_camera=false".
     */
    public enum Option { SHOULDER_CAMERA, MIRROR_LEFT_HANDED }

    private static final String FILE = "punchy_moves-spatial.properties";
    private static Mode mode = Mode.FULL;
    /**
     * Starts with every option on, so enabled() answers true before load() has run.
     */
    private static final Set<Option> ENABLED = EnumSet.allOf(Option.class);

    private SpatialGuiSettings() {}

    public static Mode mode() {
        return mode;
    }

    public static boolean enabled(Option option) {
        return ENABLED.contains(option);
    }

    /** Reads the file; a missing file keeps the defaults, an unreadable one is logged and ignored. */
    public static void load() {
        Path file = FMLPaths.CONFIGDIR.get().resolve(FILE);
        Properties values = new Properties();
        // With no file, values stays empty and every getProperty below falls back to its default.
        if (Files.isRegularFile(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                values.load(reader);
            } catch (IOException failure) {
                LoggerFactory.getLogger("punchy_moves").warn("Could not read {}", file, failure);
            }
        }
        try {
            // The value is trimmed and upper-cased, so "mode = off " reads as OFF; an unknown word
            // such as "half" throws and is caught below.
            mode = Mode.valueOf(values.getProperty("mode", "FULL").trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException unknown) {
            mode = Mode.FULL;
        }
        for (Option option : Option.values()) {
            // Boolean.parseBoolean is true only for "true" in any case, so a present line reading
            // "yes" or "1" turns the option off.
            if (Boolean.parseBoolean(values.getProperty(option.name().toLowerCase(Locale.ROOT), "true").trim())) {
                ENABLED.add(option);
            } else {
                // Options are set both ways, so a second load() reflects the file exactly rather
                // than only adding.
                ENABLED.remove(option);
            }
        }
    }
}
