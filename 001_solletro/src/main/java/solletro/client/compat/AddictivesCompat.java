/*
 * Wraps a player model's pose step. When an optional mod reports an active visual, before()
 * captures position, rotation and scale for six parts. after() then rewrites any changed values
 * relative to that capture. The mod's check method is looked up by reflection, and if the lookup
 * fails, nothing is ever captured. Snapshots are keyed weakly by model and removed by after(), so
 * each after() needs a matching earlier before() on the same model. Every part is then handed to
 * ForeignLocomotionFrame with its before and after values, and the skin is synced if anything
 * moved.
 */
package solletro.client.compat;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

import solletro.client.render.ForeignLocomotionFrame;
import solletro.client.render.PlayerModelRoot;

/** Rebases pose changes made while an Addictives visual is active onto the pose captured before them. */
public final class AddictivesCompat {
    /**
     * Resolved once when the class loads; the handle is null when the class or method cannot be
     * found.
     */
    private static final MethodHandle HAS_ANY_VISUAL = find();
    private static final Map<Object, float[][]> SNAPSHOTS = new WeakHashMap<>();
    private static final float EPSILON = 1.0e-5f;

    private AddictivesCompat() {}

    private static MethodHandle find() {
        try {
            // Passing false looks the class up without initializing it. Any failure is caught and
            // yields null.
            Class<?> handler = Class.forName(
                    "net.addictives.client.clienthandler",
                    false,
                    AddictivesCompat.class.getClassLoader()
            );
            return MethodHandles.publicLookup().findStatic(
                    handler,
                    "hasanyvisual",
                    MethodType.methodType(boolean.class)
            );
        } catch (Throwable absent) {
            return null;
        }
    }

    private static boolean visualActive() {
        if (HAS_ANY_VISUAL == null) return false;
        try {
            // invokeExact needs the call's type to be exactly ()boolean, which matches the lookup.
            // A failure reads as no visual.
            return (boolean) HAS_ANY_VISUAL.invokeExact();
        } catch (Throwable failure) {
            return false;
        }
    }

    public static void before(PlayerModel<?> model) {
        if (!visualActive()) {
            // Dropping the entry while no visual is active keeps a stale capture from being
            // applied by after().
            if (!SNAPSHOTS.isEmpty()) SNAPSHOTS.remove(model);
            return;
        }
        ModelPart[] parts = parts(model);
        float[][] snapshot = new float[parts.length][];
        for (int i = 0; i < parts.length; i++) snapshot[i] = read(parts[i]);
        SNAPSHOTS.put(model, snapshot);
    }

    public static void after(PlayerModel<?> model, LivingEntity entity) {
        // remove consumes the capture, so a second after() does nothing.
        float[][] snapshot = SNAPSHOTS.isEmpty() ? null : SNAPSHOTS.remove(model);
        if (snapshot == null) return;

        ModelPart[] parts = parts(model);
        // Crouching selects lower y pivots for every part.
        float[][] neutral = neutral(entity.isCrouching());
        boolean changed = false;
        for (int i = 0; i < parts.length; i++) {
            float[] before = snapshot[i];
            float[] current = read(parts[i]);
            // Axes 0–2 are position, 3–5 rotation and 6–8 scale. Differences up to EPSILON count
            // as unchanged.
            for (int axis = 0; axis < 9; axis++) {
                if (Math.abs(current[axis] - before[axis]) <= EPSILON) continue;
                changed = true;
                // Position becomes before + (current − pivot). For example, a right arm with pivot
                // −5, before −4 and current −5.5 gives −4.5. Rotations keep the new value, and a
                // scale of 1.2 before with 0.5 now gives 0.6.
                if (axis < 3) {
                    float pivot = neutral[i][axis];
                    if (!Float.isNaN(pivot)) current[axis] = before[axis] + current[axis] - pivot;
                } else if (axis >= 6) {
                    // Scales compose multiplicatively with the captured state.
                    current[axis] = before[axis] * current[axis];
                }
            }
            // Each part is written back even when nothing changed.
            write(parts[i], current);
            ForeignLocomotionFrame.absorbOverlay(model, parts[i], before, current);
        }
        if (changed) PlayerModelRoot.syncSkin(model);
    }

    private static ModelPart[] parts(PlayerModel<?> m) {
        // The order must match the rows of neutral().
        return new ModelPart[]{m.head, m.body, m.rightArm, m.leftArm, m.rightLeg, m.leftLeg};
    }

    /** Default pivots per part; NaN marks axes that are not rebased. */
    private static float[][] neutral(boolean crouch) {
        float n = Float.NaN;
        return new float[][]{
            {n, crouch ? 4.2f : 0.0f, n},
            {n, crouch ? 3.2f : 0.0f, n},
            {-5f, crouch ? 5.2f : 2f, n},
            {5f, crouch ? 5.2f : 2f, n},
            {n, crouch ? 12.2f : 12f, n},
            {n, crouch ? 12.2f : 12f, n}
        };
    }

    /**
     * The nine-value layout is the axis index used in after().
     */
    private static float[] read(ModelPart part) {
        return new float[]{
            part.x, part.y, part.z,
            part.xRot, part.yRot, part.zRot,
            part.xScale, part.yScale, part.zScale
        };
    }

    private static void write(ModelPart part, float[] v) {
        part.x = v[0]; part.y = v[1]; part.z = v[2];
        part.xRot = v[3]; part.yRot = v[4]; part.zRot = v[5];
        part.xScale = v[6]; part.yScale = v[7]; part.zScale = v[8];
    }
}
