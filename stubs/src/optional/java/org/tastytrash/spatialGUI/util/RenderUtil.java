package org.tastytrash.spatialGUI.util;

/** Stand-in for the optional mod Spatial GUI's RenderUtil: where a screen is drawn in the world. */
public final class RenderUtil {
    private RenderUtil() {}

    /** Metres ahead, aside and up from the camera, yaw and pitch in degrees, and the scale. */
    public record ScreenTransformConfig(float distance, float offsetX, float offsetY, float yaw, float pitch, float scale) {}
}
