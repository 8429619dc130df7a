package solletro.client.face;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Builds the eye glow, glare and trail scenes of a face. Keeps its own
 * per-avatar paths so trails survive between frames, and can hold scenes back
 * to be drawn later in the frame.
 */
final class FaceEffects {
    private FaceEffects() {
    }

    /**
     * A point of view a face is drawn for. {@code toWorld} turns camera-space
     * points into this view's frame; {@code right} and {@code up} are this
     * view's screen axes.
     */
    record View(boolean world, double x, double y, double z, Quaternionf toWorld, Vector3f right, Vector3f up) {
        static final View DOLL = new View(false, 0, 0, 0,
                null, new Vector3f(1, 0, 0), new Vector3f(0, 1, 0));
    }

    /** where world-view eye effects have faded out completely, scaled by the model's size */
    private static final float RANGE = 48.0f;

    /** gap kept between an eye's light and the head, in model pixels */
    private static final float CLEAR = 0.4f;

    /** where world-view eye effects begin to fade, scaled by the model's size */
    private static final float FADE_FROM = 32.0f;

    /** half the head's extent, in model pixels */
    private static final float HEAD_REACH = 4.5f;

    /** radius trails are pushed out of around the head, in model pixels */
    private static final float HEAD_BALL = 7.0f;

    /** half extents of the body box trails are pushed out of, in model pixels */
    private static final float BODY_WIDE = 9.5f;
    private static final float BODY_TALL = 18.0f;
    private static final float BODY_DEEP = 4.5f;

    /** screen pixels per model unit */
    private static final float BLOCK = 17.066668f;

    /** squared distance below which a point counts as sitting on the camera */
    private static final float AT_CAMERA = 0.0001f;

    /** how long the paths of an avatar no longer seen are kept, in nanoseconds */
    private static final long FORGET = 5_000_000_000L;

    /** most scenes held back at once; the oldest is dropped beyond this */
    private static final int MOST_WAITING = 256;

    private static final Map<Long, Paths> PATHS = new HashMap<>();
    private static final List<Scene> WAITING = new ArrayList<>();
    private static boolean taken;
    private static boolean worldPass;
    private static boolean worldPassSeen;

    /** where an eye has been, one trail per eye */
    private static final class Paths {
        final List<FaceTrail> eyes = new ArrayList<>();
        long seen;

        FaceTrail eye(int i) {
            // Grows the list so any eye index gets a trail, starting empty.
            while (eyes.size() <= i)
                eyes.add(new FaceTrail());
            return eyes.get(i);
        }
    }

    /** how strongly one signal of the style should show, scaled by how far the face has faded */
    static float level(FaceStyle fx, float signal, float dying) {
        return FaceFx.level(fx.strength(), fx.pulse(), signal) * dying;
    }

    /**
     * Holds a scene without a viewer direction back for later drawing, once
     * waiting scenes are being taken. An older scene of the same avatar is
     * replaced. Returns whether the scene was held.
     */
    static boolean later(Scene scene) {
        // Only world-view scenes carry a null viewer direction, so only they are held, and only
        // once takeWaiting has run at least once.
        if (scene.toViewer() == null && taken) {
            // Keeps at most one waiting scene per avatar. The newer scene wins.
            WAITING.removeIf(other -> other.avatar() == scene.avatar());
            if (WAITING.size() >= MOST_WAITING)
                WAITING.remove(0);
            WAITING.add(scene);
            return true;
        }
        return false;
    }

    /** records whether the current pass is the world pass, and that one has been seen */
    static void worldPass(boolean on) {
        worldPass = on;
        worldPassSeen |= on;
    }

    /** whether a world pass has been seen and the current pass is not one */
    static boolean outsideWorld() {
        // False before any world pass has been seen, as is insideWorld.
        return worldPassSeen && !worldPass;
    }

    /** whether a world pass has been seen and the current pass is one */
    static boolean insideWorld() {
        return worldPassSeen && worldPass;
    }

    /**
     * Whether {@code v} lies within {@code radius} of the given point, and is
     * not sitting on the camera unless the point is too.
     */
    static boolean placed(Vector3f v, float x, float y, float z, float radius) {
        // A point sitting on the camera is rejected unless the target is at the camera too. Such
        // points usually come from an unset position.
        return v.distanceSquared(x, y, z) <= radius * radius
                && (v.lengthSquared() > AT_CAMERA || x * x + y * y + z * z <= AT_CAMERA);
    }

    static Matrix4f viewRotation(Vector3fc direction, Vector3fc up) {
        return new Matrix4f().setLookAlong(direction, up);
    }

    /** hands over the scenes held back so far and holds later ones from now on */
    static List<Scene> takeWaiting() {
        // Once set, taken stays set, so every later world-view scene is held rather than drawn
        // straight away.
        taken = true;
        worldPass = false;
        if (WAITING.isEmpty())
            return List.of();
        List<Scene> list = new ArrayList<>(WAITING);
        WAITING.clear();
        return list;
    }

    /** One avatar's eye lights and their trails for one drawing. */
    record Scene(int avatar, List<FaceFx.Eye> eyes, Paths paths,
                 float seconds, float px, float[] right, float[] up,
                 float[] toViewer, FaceTrail.Place place) {
        void draw(FaceFx.Sink s) {
            FaceFx.bloom(s, eyes, right, up, px);
            FaceFx.glare(s, eyes, right, up, px);
            for (int i = 0; i < eyes.size(); i++) {
                FaceFx.Eye e = eyes.get(i);
                FaceTrail stroke = paths.eye(i);
                float trail = e.ribbon();
                if (trail > 0)
                    stroke.ribbon(s, place, seconds, FaceFx.TRAIL_LIFE, FaceFx.TRAIL_WIDTH * (float) Math.sqrt(trail) * px,
                            FaceFx.SOFT, e.trail(), FaceFx.TRAIL_POWER * trail, toViewer);
                if (e.tracer() > 0)
                    stroke.ribbon(s, place, seconds, FaceFx.TRACER_LIFE, FaceFx.TRACER_WIDTH * (float) Math.sqrt(e.tracer()) * px,
                            FaceFx.LINE, FaceFx.hot(e.trail()), FaceFx.TRACER_POWER * e.tracer(), toViewer);
            }
        }
    }

    /**
     * Builds the eye effects for one avatar's face this frame and records where
     * their eyes have been. Returns null when the style shows no effects, the
     * face has faded out, or a shadow pass is running.
     */
    static Scene scene(int avatar, FaceStyle fx, FaceRig rig, FaceReactions.Frame reactions, FacePalette palette,
                       boolean onHat, Matrix4f model, Matrix4f body, View view, int alpha, float dying) {
        if (fx.effects() == 0 || dying <= 0 || FaceIris.shadowPass())
            return null;

        Vector3f front = model.transformDirection(0, 0, -1, new Vector3f()).normalize();
        Vector3f sideways = model.transformDirection(1, 0, 0, new Vector3f()).normalize();
        Vector3f topward = model.transformDirection(0, 1, 0, new Vector3f()).normalize();

        Vector3f home = model.transformPosition(0, -0.25f, 0, new Vector3f());
        // The length of the model's x column is its scale. At scale 1 this is 1 / 16 = 0.0625, and
        // pixel becomes about 1.067.
        float world = new Vector3f(model.m00(), model.m01(), model.m02()).length() / 16.0f;
        // An age of 30 gives 1.5 seconds.
        float seconds = reactions.age() / 20.0f;

        float pixel = world * BLOCK;
        // trail (4) or tracer (8) need paths that last between frames
        boolean tracing = (fx.effects() & (4 | 8)) != 0;
        // World and other views of one avatar keep separate trails: avatar 7 gets key 14 in the
        // world view and 15 elsewhere. The long cast keeps avatar * 2 from overflowing int.
        long path = (long) avatar * 2 + (view.world() ? 0 : 1);
        // Without trail or tracer the paths are a throwaway, so nothing is kept between frames.
        Paths paths = tracing ? PATHS.computeIfAbsent(path, k -> new Paths()) : new Paths();
        paths.seen = System.nanoTime();
        // Runs on every built scene, tracing or not, so stale paths are dropped even when this
        // avatar keeps none.
        sweep();

        List<FaceFx.Eye> eyes = new ArrayList<>();
        Vector3f at = new Vector3f();
        Vector3f scratch = new Vector3f();
        Vector3f avatarAt = onPath(view, new Vector3f(home));
        Vector3f trunk = onPath(view, body.transformPosition(0, 5.0f / 8.0f, 0, new Vector3f()));
        float[] tx = array(onPath(view, body.transformDirection(1, 0, 0, new Vector3f()).normalize())
                .mul(BODY_WIDE * world));
        float[] ty = array(onPath(view, body.transformDirection(0, 1, 0, new Vector3f()).normalize())
                .mul(BODY_TALL * world));
        float[] tz = array(onPath(view, body.transformDirection(0, 0, 1, new Vector3f()).normalize())
                .mul(BODY_DEEP * world));
        // Only a non-world view with an upright head (topward.y not below zero) drifts trails with
        // -1. An upside-down head or a world view uses 1.
        float flip = !view.world() && !(topward.y < 0) ? -1 : 1;
        Vector3f awayFromMe = onPath(view, new Vector3f(front).negate());
        awayFromMe.y = 0;
        // 0.04 is 0.2 squared: the face's forward direction has less than 0.2 of horizontal length
        // left.
        if (awayFromMe.lengthSquared() < 0.04f) {
            // the face looks nearly straight up or down: take the body's forward instead
            awayFromMe = onPath(view, body.transformDirection(0, 0, 1, new Vector3f()).normalize());
            awayFromMe.y = 0;
        }
        awayFromMe.normalize();
        Vector3f sideProfile = onPath(view, new Vector3f(sideways));
        sideProfile.y = 0;
        sideProfile.normalize();

        for (int i = 0; i < rig.eyes().size(); i++) {
            FaceRig.Eye e = rig.eyes().get(i);
            int side = FaceRig.side(e.col(), e.width());
            boolean hatEye = FaceLayer.onHatPlane(e, palette.fromHat(i)) || onHat;
            float texel = hatEye ? 1.125f : 1;
            float sideX = hatEye ? -4.5f : -4.0f;
            float sideY = hatEye ? -8.5f : -8.0f;
            // the same arithmetic the face is drawn in, so the light sits on the drawn eye
            boolean pupil = e.hasWhite() && e.pupilWidth() > 0;
            // A hat eye is drawn 1.125 times larger from a corner further out. A plain eye at col
            // 2, width 2, with no pupil has its centre at -4 + 3 = -1.
            float localX = sideX + texel * (pupil ? e.pupilCol() + e.pupilWidth() / 2.0f
                    : e.col() + e.width() / 2.0f)
                    + (pupil ? texel * FaceRig.settled(rig.pupilShift(e, reactions.pupilX(), FaceTuning.PAST_EDGE)) : 0);
            float localY = sideY + texel * (e.row() + e.height() / 2.0f)
                    + (pupil ? texel * FaceRig.settled(reactions.pupilY()) : 0);
            float plane = -sideX;
            int corner = FaceStrip.face(localX, plane);

            model.transformPosition(
                    FaceStrip.x(corner, localX, plane, 0) / 16.0f,
                    localY / 16.0f,
                    FaceStrip.z(corner, localX, plane, 0) / 16.0f,
                    at);
            Vector3f facing = corner == 0 ? front : model
                    .transformDirection(FaceStrip.normalX(corner), 0, FaceStrip.normalZ(corner), new Vector3f())
                    .normalize();

            FaceShape shape = reactions.form(side);
            // A drawn closed shape shows no light. Otherwise the lid, clamped to 0..1, dims it,
            // and a lid of 1 leaves it dark.
            float open = !shape.drawn() || !shape.closed()
                    ? 1 - Math.max(0, Math.min(1, reactions.lid(side))) : 0;
            float fade = alpha / 255.0f;
            float range = at.length();
            // At pixel 1.067, effects are full up to about 34 and gone beyond about 51 from the
            // camera.
            float inside = view.world() ? 1 - smooth(FADE_FROM * pixel, RANGE * pixel, range) : 1;
            Vector3f toEye = view.world() ? new Vector3f(at).negate().normalize() : new Vector3f(0, 0, 1);
            // An eye turned away from the viewer fades out. A facing dot of 0.05 or less gives 0,
            // and 0.45 or more gives 1.
            float ahead = smooth(0.05f, 0.45f, facing.dot(toEye));

            // unset colours (-1) fall back to the palette's glow, and the trail to the glow
            FaceStyle.Light light = fx.light(side);
            int glow = light.glowColor();
            if (glow == FaceStyle.AUTO)
                glow = palette.glow(i);
            int trail = light.trailColor();
            if (trail == FaceStyle.AUTO)
                trail = glow;
            int shaped = shapeColor(shape, reactions.age());
            // A colour from an open drawn shape overrides both the glow and the trail colour.
            if (shaped >= 0) {
                glow = trail = shaped;
            }
            float ribbon = strength(light, 4, dying);
            float tracer = strength(light, 8, dying);

            // the light is moved toward the viewer until it clears the head
            float setback = Math.max(0, (Math.abs(sideways.dot(toEye)) + Math.abs(topward.dot(toEye))
                    + Math.abs(front.dot(toEye))) * HEAD_REACH * world - new Vector3f(at).sub(home).dot(toEye))
                    + CLEAR * world;
            eyes.add(new FaceFx.Eye(at.x + toEye.x * setback, at.y + toEye.y * setback, at.z + toEye.z * setback,
                    open * fade * inside * ahead, glow, trail,
                    strength(light, 1, dying), strength(light, 2, dying),
                    ribbon, tracer));

            if (ribbon > 0 || tracer > 0) {
                // The trail starts 0.6 out from the eye's drawn surface, not at the eye itself.
                model.transformPosition(
                        FaceStrip.x(corner, localX, plane, FaceFx.TRAIL_OUT) / 16.0f,
                        localY / 16.0f,
                        FaceStrip.z(corner, localX, plane, FaceFx.TRAIL_OUT) / 16.0f,
                        scratch);
                Vector3f worldAt = view.toWorld() != null ? view.toWorld().transform(new Vector3f(scratch)) : scratch;
                FaceTrail stroke = paths.eye(i);
                // trails drift back, outward to the eye's side, and up or down
                float turn = Math.signum(localX) * FaceFx.DRIFT_OUT;
                float lifetime = Math.max(FaceFx.TRAIL_LIFE, FaceFx.TRACER_LIFE);
                stroke.add(view.x() + worldAt.x, view.y() + worldAt.y, view.z() + worldAt.z,
                        seconds, open * fade * inside, lifetime, pixel,
                        awayFromMe.x * FaceFx.DRIFT_BACK + sideProfile.x * turn, flip * FaceFx.DRIFT_UP,
                        awayFromMe.z * FaceFx.DRIFT_BACK + sideProfile.z * turn);
                // keep the trail out of the head and the body
                stroke.pushOut(view.x() + avatarAt.x, view.y() + avatarAt.y, view.z() + avatarAt.z,
                        HEAD_BALL * world);
                stroke.pushOut(view.x() + trunk.x, view.y() + trunk.y, view.z() + trunk.z,
                        tx, ty, tz);
            }
        }

        // recorded trail points are brought back from this view's frame into camera space when drawn
        Quaternionf toCamera = view.toWorld() == null ? null : new Quaternionf(view.toWorld()).conjugate();
        // Trail points are stored in the view's frame plus its offset. Subtracting the offset and
        // applying the inverse of toWorld brings them back to camera space; the conjugate is that
        // inverse for a unit rotation.
        FaceTrail.Place fromWorld = (x, y, z, out) -> {
            Vector3f v = new Vector3f((float) (x - view.x()), (float) (y - view.y()), (float) (z - view.z()));
            if (toCamera != null)
                toCamera.transform(v);
            out[0] = v.x;
            out[1] = v.y;
            out[2] = v.z;
        };

        return new Scene(avatar, eyes, paths, seconds, world, array(view.right()), array(view.up()),
                view.world() ? null : new float[]{0, 0, 1}, fromWorld);
    }

    /** the colour of an open drawn shape at the given age, or -1 when it has none */
    static int shapeColor(FaceShape shape, float age) {
        return shape.drawn() && !shape.closed() ? shape.color(age) : -1;
    }

    /** 0 where the light lacks the flag */
    private static float strength(FaceStyle.Light light, int flag, float dying) {
        return (light.effects() & flag) != 0 ? dying * light.strength(flag) : 0;
    }

    /** carries a camera-space vector into the view's frame, in place */
    private static Vector3f onPath(View view, Vector3f v) {
        return view.toWorld() != null ? view.toWorld().transform(v) : v;
    }

    private static float[] array(Vector3f v) {
        return new float[]{v.x, v.y, v.z};
    }

    private static float smooth(float a, float b, float x) {
        float t = Math.max(0, Math.min(1, (x - a) / (b - a)));
        // Smoothstep: 0 at a, 1 at b, with an eased curve between.
        return t * t * (3 - 2 * t);
    }

    // forgets the paths of avatars not seen for a while, checked every 600 scenes

    private static int sinceSweep;

    private static void sweep() {
        // Checked once every 600 scenes. Paths not stamped for over five seconds are removed.
        if (++sinceSweep < 600)
            return;
        sinceSweep = 0;
        long now = System.nanoTime();
        Iterator<Paths> it = PATHS.values().iterator();
        while (it.hasNext())
            if (now - it.next().seen > FORGET)
                it.remove();
    }
}
