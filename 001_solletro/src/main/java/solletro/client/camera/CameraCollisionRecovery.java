/*
 * Smooths the fraction of camera distance left clear by collision. It drops to a lower target at
 * once and eases up toward a higher one exponentially.
 */
package solletro.client.camera;

/** Fast in, slow out. */
public final class CameraCollisionRecovery {
    public static final float RECOVERY_RESPONSE = 7f;

    private double fraction = 1.0;

    public double update(double safeFraction, float seconds) {
        // A non-finite target becomes 0, so the camera pulls fully in.
        double target = Double.isFinite(safeFraction) ? Math.max(0, Math.min(1, safeFraction)) : 0;
        if (target <= fraction) {
            fraction = target;
            return fraction;
        }

        double dt = Math.max(0, Math.min(0.1, seconds));
        // For example, a dt of 0.05 gives alpha = 1 − e^−0.35 ≈ 0.295. dt is capped at 0.1, so a
        // long frame cannot jump the whole way.
        double alpha = 1 - Math.exp(-RECOVERY_RESPONSE * dt);
        fraction += (target - fraction) * alpha;
        if (target - fraction < 0.0001) fraction = target;
        return fraction;
    }

    /**
     * Sets the fraction back to 1, the fully open distance.
     */
    public void reset() {
        fraction = 1;
    }
}
