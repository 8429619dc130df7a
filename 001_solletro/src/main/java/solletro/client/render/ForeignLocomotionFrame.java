/*
 * Detects, for each model, whether other code posed the body after Punchy's own base pose, and
 * lets callers restore or strip that base. Calls for one model run in order: beginFrame() starts a
 * fresh record, beginBase() and endBase() snapshot the nine transform values of each part before
 * and after the base pose, absorbOverlay() folds later overlay changes into the after snapshot,
 * and finish() removes the record and compares the live parts with both snapshots. Records are
 * keyed weakly by model, so a model that is garbage-collected drops its record.
 */
package solletro.client.render;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.geom.ModelPart;

public final class ForeignLocomotionFrame {
    /**
     * Wide tolerances used by farFromBase(), in position units, radians and scale factor; they are
     * far looser than the ones in same().
     */
    private static final float OVERLAY_OFFSET = 0.5F;
    private static final float OVERLAY_ANGLE = 0.1F;
    private static final float OVERLAY_SCALE = 0.01F;
    private static final Map<Object, Frame> FRAMES = new WeakHashMap<>();

    private ForeignLocomotionFrame() {}

    /**
     * Replaces any record left over from an unfinished previous frame.
     */
    public static void beginFrame(Object model) { FRAMES.put(model, new Frame()); }

    public static void beginBase(Object model, List<ModelPart> parts, ModelPart root,
            ModelPart body, ModelPart leftLeg, ModelPart rightLeg) {
        // computeIfAbsent lets beginBase() work even when beginFrame() was skipped.
        Frame frame = FRAMES.computeIfAbsent(model, ignored -> new Frame());
        frame.parts = parts;
        frame.root = root;
        frame.body = body;
        frame.leftLeg = leftLeg;
        frame.rightLeg = rightLeg;
        // Snapshot taken before the base pose; externallyPosed() and removeUnownedPunchyBase()
        // compare against it.
        frame.before = capture(parts);
    }

    public static void endBase(Object model) {
        Frame frame = FRAMES.get(model);
        // Without a prior beginBase() there is no part list and no after snapshot, so finish()
        // later reports control with no frame.
        if (frame != null && frame.parts != null) frame.after = capture(frame.parts);
    }

    public static void absorbOverlay(Object model, ModelPart part, float[] before, float[] after) {
        Frame frame = FRAMES.get(model);
        // The delta is added into the stored array in place, so an overlay that raises xRot from
        // 0.2 to 0.5 raises the base xRot by 0.3 and is not mistaken for foreign posing.
        if (frame == null || frame.after == null) return;
        float[] base = frame.after.get(part);
        if (base == null) return;
        for (int i = 0; i < 9; i++) base[i] += after[i] - before[i];
    }

    public static Result finish(Object model) {
        return finish(model, false);
    }

    public static Result finish(Object model, boolean holding) {
        // Removing the record means each beginBase/endBase cycle is judged only once.
        Frame frame = FRAMES.remove(model);
        if (frame == null) return new Result(false, null);
        // A record without an after snapshot counts as foreign control but offers no base to
        // restore.
        if (frame.after == null) return new Result(true, null);

        // Foreign locomotion must pose the root, or the body together with both legs;
        // a leg-only pose does not count.
        boolean owns = externallyPosed(frame, frame.root)
                || externallyPosed(frame, frame.body)
                        && externallyPosed(frame, frame.leftLeg)
                        && externallyPosed(frame, frame.rightLeg);
        // Unless holding is true, small drift within the overlay tolerances does not count, and at
        // least one of the four parts must move far from the base.
        if (owns && !holding) {
            owns = farFromBase(frame, frame.root) || farFromBase(frame, frame.body)
                    || farFromBase(frame, frame.leftLeg) || farFromBase(frame, frame.rightLeg);
        }
        return new Result(owns, frame);
    }

    private static boolean farFromBase(Frame frame, ModelPart part) {
        float[] base = frame.after.get(part);
        if (base == null) return false;
        float[] now = read(part);
        for (int i = 0; i < 9; i++) {
            float difference = now[i] - base[i];
            // Angles are wrapped into [-π, π], so a full turn of 2π counts as no change.
            if (i >= 3 && i <= 5) difference =
                    (float) Math.atan2(Math.sin(difference), Math.cos(difference));
            float tolerance = i < 3 ? OVERLAY_OFFSET : i < 6 ? OVERLAY_ANGLE : OVERLAY_SCALE;
            // Example: a body yRot of 0 in the base and 0.15 now exceeds 0.1 and counts, and a NaN
            // difference counts as well.
            if (!Float.isFinite(difference) || Math.abs(difference) > tolerance) return true;
        }
        return false;
    }

    private static boolean externallyPosed(Frame frame, ModelPart part) {
        float[] base = frame.after.get(part);
        // A part counts only if it differs from both snapshots, so values left at Punchy's base or
        // reset to the pre-base pose do not count.
        return changed(part, base) && changed(part, frame.before.get(part));
    }

    /**
     * controlsLocomotion carries finish()'s verdict; frame is null when there was no record or no
     * after snapshot.
     */
    public record Result(boolean controlsLocomotion, Frame frame) {
        public boolean hasBase() { return frame != null && frame.after != null; }

        /** Writes Punchy's captured base back onto the root and the given parts. */
        public void restorePunchyBase(ModelPart... parts) {
            if (frame == null || frame.after == null) return;
            // The root is written even when no parts are passed, and write() skips parts with no
            // snapshot.
            write(frame.root, frame.after.get(frame.root));
            for (ModelPart part : parts) {
                float[] pose = frame.after.get(part);
                if (pose != null) write(part, pose);
            }
        }

        /** Reverts values Punchy changed in its base that nothing changed afterwards. */
        public void removeUnownedPunchyBase() {
            if (frame == null || frame.after == null) return;
            for (ModelPart part : frame.parts) {
                float[] before = frame.before.get(part);
                float[] after = frame.after.get(part);
                if (before == null || after == null) continue;
                float[] current = read(part);
                for (int i = 0; i < current.length; i++) {
                    // A value is reverted only when Punchy's base changed it and the live value
                    // still equals that change: before 0, after 0.3 and current 0.3 becomes 0,
                    // while current 0.5 is kept.
                    if (!Float.isFinite(before[i])
                            || same(before[i], after[i], i)
                            || !same(current[i], after[i], i)) continue;
                    current[i] = before[i];
                }
                // Every part is written back, even when nothing in it was reverted.
                write(part, current);
            }
        }
    }

    private static boolean changed(ModelPart part, float[] base) {
        if (base == null) return false;
        float[] now = read(part);
        for (int i = 0; i < 9; i++) if (!same(now[i], base[i], i)) return true;
        return false;
    }

    private static boolean same(float a, float b, int i) {
        float difference = a - b;
        // Uses the same angle wrapping as farFromBase(); tolerances are 0.0001 for scales and
        // 0.001 otherwise, and NaN never matches.
        if (i >= 3 && i <= 5) difference =
                (float) Math.atan2(Math.sin(difference), Math.cos(difference));
        float tolerance = i >= 6 ? 0.0001F : 0.001F;
        return Float.isFinite(difference) && Math.abs(difference) <= tolerance;
    }

    private static IdentityHashMap<ModelPart, float[]> capture(List<ModelPart> parts) {
        IdentityHashMap<ModelPart, float[]> values = new IdentityHashMap<>();
        parts.forEach(part -> values.put(part, read(part)));
        return values;
    }

    private static float[] read(ModelPart p) {
        // Fixed order of position 0–2, rotation 3–5 and scale 6–8; every index range and tolerance
        // choice relies on it.
        return new float[] {p.x, p.y, p.z, p.xRot, p.yRot, p.zRot, p.xScale, p.yScale, p.zScale};
    }

    private static void write(ModelPart p, float[] v) {
        if (v == null) return;
        p.x = v[0]; p.y = v[1]; p.z = v[2];
        p.xRot = v[3]; p.yRot = v[4]; p.zRot = v[5];
        p.xScale = v[6]; p.yScale = v[7]; p.zScale = v[8];
    }

    /**
     * Holds one model's part list, the four tracked parts and both snapshots, keyed by part
     * identity.
     */
    private static final class Frame {
        List<ModelPart> parts; ModelPart root, body, leftLeg, rightLeg;
        IdentityHashMap<ModelPart, float[]> before, after;
    }
}
