package org.tastytrash.spatialGUI.util;

import org.tastytrash.spatialGUI.config.ConfigManager;

/**
 * Stand-in for the optional mod Spatial GUI's CameraUtil: where an auto-placed screen stands so it
 * fills as much of the view at any FOV as at the baseline FOV.
 */
public final class CameraUtil {
    private CameraUtil() {}

    public static float calculateAutoFovDistance(float fov, boolean thirdPerson) {
        double baseline = ConfigManager.config().autoScaleBaselineFov;
        return (thirdPerson ? 1.5F : 1.0F)
                * (float) (Math.tan(Math.toRadians(baseline * 0.5)) / Math.tan(Math.toRadians(fov * 0.5)));
    }

    /** In the third-person view the screen stands aside, clear of the player. */
    public static float calculateAutoFovSideOffset(float fov, boolean thirdPerson) {
        return thirdPerson ? 0.4F * calculateAutoFovDistance(fov, true) : 0F;
    }
}
