package solletro.client.face;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The face package's diagnostic logger.
 */
public final class FaceLog {
    /**
     * The logger uses the loader's name, so these warnings appear under FacePackLoader.
     */
    static final Logger LOGGER = LoggerFactory.getLogger("solletro.client.face.FacePackLoader");

    private FaceLog() {}

    /** Log a face problem as a warning. */
    public static void warn(String message) {
        // The "Face:" prefix marks these lines within the shared logger.
        LOGGER.warn("Face: {}", message);
    }
}
