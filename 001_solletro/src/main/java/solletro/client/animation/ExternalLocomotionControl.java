/*
 * Records when another source claims locomotion and combines that claim with native control into
 * one per-tick flag. observe stores the claim and its tick, and update reads them. A claim counts
 * for its own tick and the next one, so observe must run before update for it to count.
 */
package solletro.client.animation;

/** Output-only authority ledger for one player. */
public final class ExternalLocomotionControl {
    /**
     * Starts at MIN_VALUE with observed false, so nothing is held before the first observe call.
     */
    private int observedAt = Integer.MIN_VALUE;
    private boolean observed;
    private boolean active;

    public void observe(boolean controlsLocomotion, int tick) {
        observed = controlsLocomotion;
        observedAt = tick;
    }

    public boolean update(boolean nativeControl, int tick, boolean explicitOverride) {
        // Passes coveredBase and specialAction as false, so only the override, native control and
        // a recent claim decide.
        return update(nativeControl, tick, explicitOverride, false, false);
    }

    public boolean update(
        boolean nativeControl,
        int tick,
        boolean explicitOverride,
        boolean coveredBase,
        boolean specialAction
    ) {
        // An explicit override always wins, and a covered base blocks unless specialAction is set.
        // With observedAt 10, tick 10 or 11 passes, while tick 12 or 9 fails.
        active = !explicitOverride
            && (!coveredBase || specialAction)
            && (nativeControl
                || (observed && tick >= observedAt && tick - observedAt <= 1));
        return active;
    }

    public boolean active() { return active; }

    /** True while a foreign locomotion pose was observed this tick or the one before. */
    public boolean holdsForeignPose(int tick) {
        return observed && tick >= observedAt && tick - observedAt <= 1;
    }
}
