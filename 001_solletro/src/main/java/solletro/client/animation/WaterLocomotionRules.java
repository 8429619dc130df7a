/*
 * Pure decisions for animating a player around water: dive and high-entry thresholds, swim
 * playback rate, shallow-water tracking, resuming after entry, and a submerged test with
 * hysteresis. Callers keep the state by passing earlier results back in as previous flags and
 * surface heights, so every rule depends only on its arguments. Most rules treat non-finite
 * numbers as a no.
 */
package solletro.client.animation;

/** Pure water-transition locomotion policy. */
final class WaterLocomotionRules {
    record Shallow(boolean active, double surfaceY) {}

    static boolean waterDiveDescent(double verticalVelocity) {
        // Downward speed must be strictly faster than 0.385 per tick.
        return Double.isFinite(verticalVelocity) && verticalVelocity < -0.385;
    }

    static boolean highWaterEntry(float remainingAcceleratedHeight, float waterBaseHeight) {
        // The threshold never drops below 6: with a base of 4 the remaining height must reach 6,
        // and with a base of 8 it must reach 8.
        return Float.isFinite(remainingAcceleratedHeight)
            && remainingAcceleratedHeight >= Math.max(6f, waterBaseHeight);
    }

    /** Strokes only while visually swimming and in water. */
    static boolean swimStroke(boolean visuallySwimming, boolean inWater) {
        return visuallySwimming && inWater;
    }

    static final float SWIM_REFERENCE_SPEED = 0.2f;

    /** Playback rate from horizontal speed, boosted by the sprint multiplier and capped at 1.25. */
    static float swimPlayback(float horizontalSpeed, boolean sprinting, float sprintSpeedMultiplier) {
        if (!Float.isFinite(horizontalSpeed) || horizontalSpeed <= 0f) return 0.45f;
        // Speed is a ratio to the 0.2 reference, clamped to 0.45 to 1. For example, speed 0.1
        // gives 0.5, and sprinting with multiplier 1.3 (clamped to 1.25) gives 0.625.
        float measured = Math.max(0.45f, Math.min(1f, horizontalSpeed / SWIM_REFERENCE_SPEED));
        if (sprinting && Float.isFinite(sprintSpeedMultiplier)) {
            measured *= Math.max(1f, Math.min(1.25f, sprintSpeedMultiplier));
        }
        return Math.min(1.25f, measured);
    }

    /**
     * Shallow water while the eye is above the standing surface; once active, an airborne player keeps it
     * against a nearby surface.
     */
    static Shallow shallow(
        boolean previous,
        double previousSurfaceY,
        double standingSurfaceY,
        double nearbySurfaceY,
        boolean onGround,
        boolean physicallySubmerged,
        double physicalEyeY
    ) {
        // Going under ends shallow mode but keeps the last surface height for the caller.
        if (physicallySubmerged) return new Shallow(false, previousSurfaceY);
        if (headAboveWater(standingSurfaceY, physicalEyeY))
            return new Shallow(true, standingSurfaceY);
        // Only a player who was already shallow and is airborne, such as one jumping, falls back
        // to the nearby surface.
        if (!onGround && previous && headAboveWater(nearbySurfaceY, physicalEyeY))
            return new Shallow(true, nearbySurfaceY);
        return new Shallow(false, previousSurfaceY);
    }

    private static boolean headAboveWater(double surfaceY, double physicalEyeY) {
        // The eye must sit more than 0.02 above the surface, so an eye level with the surface does
        // not count.
        return Double.isFinite(surfaceY)
            && Double.isFinite(physicalEyeY)
            && physicalEyeY > surfaceY + 0.02;
    }

    static boolean resumeAfterEntry(
        boolean currentlyResponsible,
        boolean shallowWater,
        boolean onGround,
        float horizontalSpeed,
        float walkInput,
        float verticalInput,
        boolean deepWaterSwimUnlocked
    ) {
        if (!currentlyResponsible) return false;
        // In shallow water, standing on ground or moving resumes. In deep water, resuming also
        // needs the unlock plus horizontal or vertical input.
        boolean directional = horizontalSpeed > 0.015f || walkInput > 0.01f;
        return shallowWater
            ? onGround || directional
            : deepWaterSwimUnlocked && (directional || Math.abs(verticalInput) > 0.01f);
    }

    /** Hysteresis prevents jitter at the exact eye plane. */
    static boolean submerged(
        boolean previous,
        boolean waterBlockAtEye,
        boolean vanillaSubmerged,
        double surfaceY,
        double eyeY
    ) {
        // A missing water block at the eye overrides everything, and the vanilla flag wins next.
        if (!waterBlockAtEye) return false;
        if (vanillaSubmerged) return true;
        if (!Double.isFinite(surfaceY)) return false;
        // Depth is positive when the eye is below the surface. At 0.10 or deeper the result is
        // true, and at 0.05 or more above it is false. A depth of 0.02 keeps the previous result.
        double depth = surfaceY - eyeY;
        if (depth >= 0.10) return true;
        if (depth <= -0.05) return false;
        return previous;
    }

    private WaterLocomotionRules() {}
}
