/*
 * Serves as Spatial's camera-target callback: it poses the camera Spatial passes in as the
 * shoulder camera would, and it raises a public flag while it does so. The flag lets
 * shoulder-camera code run while Spatial owns the camera; solve() sets it and always clears it.
 */
package solletro.client.compat.spatial;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;

import solletro.client.camera.CameraPoseTarget;

/**
 * Spatial GUI's third-person camera target: the shoulder camera's pose, solved on Spatial's camera
 * while Spatial drives it.
 */
public final class SpatialCameraHandoff {
    /**
     * Set while the pose is solved for Spatial, so the shoulder camera runs although Spatial owns
     * the camera this frame.
     */
    public static boolean computingTarget;

    private SpatialCameraHandoff() {}

    /** Moves the camera to the shoulder camera's pose for its entity, as a detached back view. */
    public static void solve(Camera camera) {
        Entity entity = camera.getEntity();
        // A camera with no entity is left where it is.
        if (entity == null) return;
        computingTarget = true;
        try {
            ((CameraPoseTarget) camera).solletro$solveTarget(entity.level(), entity, true, false,
                    camera.getPartialTickTime());
        } finally {
            // Cleared in finally, so an exception while solving does not leave the shoulder camera
            // running on later frames.
            computingTarget = false;
        }
    }
}
