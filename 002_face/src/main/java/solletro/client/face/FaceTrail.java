package solletro.client.face;

/**
 * A fading trail of recorded tip positions, drawn as one ribbon. The recorded points drift, are
 * smoothed toward their neighbours and age out by time.
 */
public final class FaceTrail {
    /**
     * A ring buffer: once full, each new point overwrites the oldest.
     */
    private static final int MAX = 192;
    // minimum spacing between recorded points, in distances
    private static final double STEP = 3e-2;
    // speed at and above which new points get no drift
    private static final double STILL_BELOW = 1.2;
    // rate at which the sideways drift fades
    private static final double CALM = 2.5;
    // rate of the centreline smoothing
    private static final double SMOOTH = 14.0;
    /** Rate at which the measured speed follows new samples. */
    private static final double SPEED_EASE = 12.0;

    /** A jump of more than this many distances clears the trail. */
    private static final double JUMP = 6.0;

    /** Exponent of the width falloff with age. */
    private static final float NARROW = 3f / 4f;

    /** Exponent of the alpha falloff with age. */
    private static final float FADE = 1.6F;

    /** Share of the previous sideways vector kept when easing. */
    private static final float STEADY = 7f / 10f;

    private final double[] x = new double[MAX], y = new double[MAX], z = new double[MAX];

    /** Time each point was recorded. */
    private final float[] t = new float[MAX];

    /**
     * The quality recorded with each point, which scales its alpha in ribbon.
     */
    private final float[] p = new float[MAX];

    /** Drift per point, applied and faded in {@link #add}. */
    private final float[] dx = new float[MAX], dy = new float[MAX], dz = new float[MAX];

    private int head, count;

    /** Measured tip speed, eased: the faster the tip, the less drift new points get. */
    private double speed;

    /** Index of the point this many steps back from the newest ({@code head}). */
    private int index(int older) {
        return Math.floorMod(head - older, MAX);
    }

    /** Number of recorded points. */
    public int size() {
        return count;
    }

    /** Drop all recorded points. */
    public void clear() {
        // The arrays and head are kept; old entries are simply overwritten later.
        count = 0;
        speed = 0;
    }

    /**
     * Record the tip's current position. Time going backwards or a jump of more than
     * {@link #JUMP} distances clears the trail first; points older than the lifetime are dropped.
     *
     * Existing points move along their drift, with the sideways drift fading, and the inner points
     * are smoothed toward their neighbours. A new point is started once the tip has moved a step
     * from the previous one; otherwise the newest point is moved.
     */
    public void add(double px, double py, double pz, float now, float quality, float lifetime, double dist, float driftX, float driftY, float driftZ) {
        if (count > 0 && (now < t[head] || distance2(head, px, py, pz) > JUMP * JUMP * dist * dist)) {
            clear();
        }
        // index(count - 1) is the oldest point, so points expire from the old end only.
        while (count > 0 && now - t[index(count - 1)] > lifetime) {
            count--;
        }
        if (count > 0) {
            double dt = now - t[head];
            if (dt > 0) {
                double sample = Math.sqrt(distance2(head, px, py, pz)) / dist / dt;
                // The ease factor is capped at 1; e.g. dt 0.05 moves the speed 0.6 of the way to
                // the sample.
                speed += (sample - speed) * Math.min(1, dt * SPEED_EASE);
            }
            // For example, dt 0.1 keeps 0.75 of the drift, and dt 0.4 or more keeps none.
            double keep = Math.max(0, 1 - dt * CALM);
            // This starts at 1, so the newest point, which is about to be replaced or moved, never
            // drifts.
            for (int o = 1; o < count; o++) {
                int i = index(o);
                x[i] += dx[i] * dt * dist;
                y[i] += dy[i] * dt * dist;
                z[i] += dz[i] * dt * dist;
                // Only the x and z drift fade here; dy is applied unchanged.
                dx[i] *= (float) keep;
                dz[i] *= (float) keep;
            }

            // pull each inner point toward the midpoint of its neighbours; the ends stay
            double gather = Math.min(.5, dt * SMOOTH);
            // This runs in place from newest to oldest, so each point is pulled toward its newer
            // neighbour's already smoothed position. gather is capped at 0.5, e.g. dt 0.02 gives
            // 0.28.
            for (int o = 1; o + 1 < count; o++) {
                int a = index(o), b = index(o - 1), c = index(o + 1);
                x[a] += ((x[b] + x[c]) / 2 - x[a]) * gather;
                y[a] += ((y[b] + y[c]) / 2 - y[a]) * gather;
                z[a] += ((z[b] + z[c]) / 2 - z[a]) * gather;
            }
        }
        // The spacing is measured from the previous point, since head itself
        // may be moved. The second point is always started.
        if (count < 2 || distance2(index(1), px, py, pz) >= STEP * STEP * dist * dist) {
            head = (head + 1) % MAX;
            count = Math.min(MAX, count + 1);
        }
        // When no new point was started, this moves the newest point and refreshes its time.
        x[head] = px;
        y[head] = py;
        z[head] = pz;
        t[head] = now;
        p[head] = quality;

        // the faster the tip, the less drift the newest point gets
        float steady = (float) Math.max(0, 1 - speed / STILL_BELOW);
        dx[head] = driftX * steady;
        dy[head] = driftY * steady;
        dz[head] = driftZ * steady;
    }

    /** Push the older points out of a sphere around the given centre. */
    public void pushOut(double cx, double cy, double cz, double radius) {
        for (int o = 1; o < count; o++) {
            int i = index(o);
            double d = distance2(i, cx, cy, cz);
            // The check d > 0 skips a point exactly at the centre; the others move radially onto
            // the sphere.
            if (d < radius * radius && d > 0) {
                double scale = radius / Math.sqrt(d);
                x[i] = cx + (x[i] - cx) * scale;
                y[i] = cy + (y[i] - cy) * scale;
                z[i] = cz + (z[i] - cz) * scale;
            }
        }
    }

    /**
     * {@link #pushOut(double, double, double, double)} but against an ellipsoid whose semi-axes
     * are the three given vectors.
     */
    public void pushOut(double cx, double cy, double cz, float[] ax, float[] ay, float[] az) {
        // These are the squared axis lengths, so u, v and w are coordinates in units of each
        // semi-axis; that only holds for mutually perpendicular axes.
        float ix = ax[0] * ax[0] + ax[1] * ax[1] + ax[2] * ax[2];
        float jx = ay[0] * ay[0] + ay[1] * ay[1] + ay[2] * ay[2];
        float kx = az[0] * az[0] + az[1] * az[1] + az[2] * az[2];
        for (int o = 1; o < count; o++) {
            int i = index(o);
            double rx = x[i] - cx, ry = y[i] - cy, rz = z[i] - cz;
            double u = (rx * ax[0] + ry * ax[1] + rz * ax[2]) / ix;
            double v = (rx * ay[0] + ry * ay[1] + rz * ay[2]) / jx;
            double w = (rx * az[0] + ry * az[1] + rz * az[2]) / kx;
            double r2 = u * u + v * v + w * w;
            // A point inside is scaled along its own ellipsoid coordinates onto the surface.
            if (r2 < 1 && r2 > 0) {
                double scale = 1 / Math.sqrt(r2);
                x[i] = cx + (ax[0] * u + ay[0] * v + az[0] * w) * scale;
                y[i] = cy + (ax[1] * u + ay[1] * v + az[1] * w) * scale;
                z[i] = cz + (ax[2] * u + ay[2] * v + az[2] * w) * scale;
            }
        }
    }

    private double distance2(int i, double px, double py, double pz) {
        double ux = x[i] - px, uy = y[i] - py, uz = z[i] - pz;
        return ux * ux + uy * uy + uz * uz;
    }

    /** Maps a recorded position into render coordinates. */
    public interface Place {
        void at(double x, double y, double z, float[] out);
    }

    /**
     * Emits the trail as quads between consecutive points, placed by {@code place}. A point's age
     * is its time since recording over {@code life}; width narrows and alpha fades with age, the
     * alpha also scaled by {@code strength} and the point's recorded quality. {@code uv} holds
     * the texture coordinates. {@code fallback}, if given, is the facing used for the sideways
     * vector; otherwise the direction from each point to the origin is used.
     */
    public void ribbon(FaceFx.Sink out, Place place, float now, float life, float width, float[] uv, int tipColor, float strength, float[] fallback) {
        // place the points still within the trail's life, newest first
        int n = 0;
        float[][] at = new float[count][3];
        float[] age = new float[count];
        float[] q = new float[count];
        for (int o = 0; o < count; o++) {
            int i = index(o);
            // The first point with age 1 or more is still placed, with zero width and alpha, and
            // then the loop stops, so the ribbon ends in a tip.
            float f = (now - t[i]) / life;
            place.at(x[i], y[i], z[i], at[n]);
            age[n] = Math.min(1, f);
            q[n] = p[i];
            if (++n >= count || f >= 1) {
                break;
            }
        }

        // A quad needs at least two points.
        if (n < 2) {
            return;
        }

        float[] a = new float[3], b = new float[3];
        side(at, 0, n, fallback, null, a);
        // u for each edge, v in the middle
        float[] u = {uv[0], uv[2]};
        float v = (uv[1] + uv[3]) / 2;

        for (int o = 0; o + 1 < n; o++) {
            // sideways vector at the next point, eased toward this one
            side(at, o + 1, n, fallback, a, b);
            ease(a, b);
            // E.g. age 0.5 gives about 0.59 of the half width.
            float wa = width / 2 * (float) Math.pow(1 - age[o], NARROW);
            float wb = width / 2 * (float) Math.pow(1 - age[o + 1], NARROW);

            // alpha from strength, point quality and age
            int ca = FaceFx.argb(tipColor, strength * q[o] * (float) Math.pow(1 - age[o], FADE));
            int cb = FaceFx.argb(tipColor, strength * q[o + 1] * (float) Math.pow(1 - age[o + 1], FADE));

            float[] p1 = at[o], p2 = at[o + 1];
            // The order goes plus and minus at p1, then minus and plus at p2, so the four corners
            // run around the quad without crossing.
            out.vertex(p1[0] + a[0] * wa, p1[1] + a[1] * wa, p1[2] + a[2] * wa, u[0], v, ca);
            out.vertex(p1[0] - a[0] * wa, p1[1] - a[1] * wa, p1[2] - a[2] * wa, u[1], v, ca);
            out.vertex(p2[0] - b[0] * wb, p2[1] - b[1] * wb, p2[2] - b[2] * wb, u[1], v, cb);
            out.vertex(p2[0] + b[0] * wb, p2[1] + b[1] * wb, p2[2] + b[2] * wb, u[0], v, cb);
            // The next segment starts from this end's vector, so neighbouring quads share an edge
            // exactly.
            System.arraycopy(b, 0, a, 0, 3);
        }
    }

    /**
     * Pulls the next sideways vector 70% of the way toward the previous one and renormalizes it;
     * it is left as is if the blend is near zero.
     */
    private static void ease(float[] previous, float[] sideways) {
        float dx = previous[0] * STEADY + sideways[0] * 0.3f;
        float dy = previous[1] * STEADY + sideways[1] * 0.3f;
        float dz = previous[2] * STEADY + sideways[2] * 0.3f;

        float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len > 1e-6f) {
            sideways[0] = dx / len;
            sideways[1] = dy / len;
            sideways[2] = dz / len;
        }
    }

    /**
     * The sideways unit vector at point {@code o}: the cross product of the local direction along
     * the trail with the fallback facing, or with the direction from the point to the origin when
     * there is no fallback. A degenerate cross product copies {@code previous} (or uses the x
     * axis); otherwise the result is flipped to agree with {@code previous}.
     */
    private static void side(float[][] at, int o, int n, float[] fallback, float[] previous, float[] out) {
        // At the first point o - 1 clamps to 0, so the tangent spans points 0 to 2, or 0 to 1 when
        // there are only two points.
        float[] pa = at[Math.max(0, o - 1)], pb = at[Math.min(n - 1, o == 0 ? 2 : o + 1)];
        float nx = pa[0] - pb[0], ny = pa[1] - pb[1], nz = pa[2] - pb[2];
        float ux = fallback != null ? fallback[0] : -at[o][0];
        float uy = fallback != null ? fallback[1] : -at[o][1];
        float uz = fallback != null ? fallback[2] : -at[o][2];
        float cx = ny * uz - nz * uy, cy = nz * ux - nx * uz, cz = nx * uy - ny * ux;
        float len = (float) Math.sqrt(cx * cx + cy * cy + cz * cz);
        if (len < 1e-6f) {

            // direction parallel to the facing, or the points coincide
            if (previous != null) {
                System.arraycopy(previous, 0, out, 0, 3);
            } else {
                // nothing to inherit: any unit vector will do
                out[0] = 1;
                out[1] = 0;
                out[2] = 0;
            }
            return;
        }

        // The sign follows the previous vector so the ribbon does not flip over between points.
        float flip = previous != null && cx * previous[0] + cy * previous[1] + cz * previous[2] < 0 ? -1 : 1;
        out[0] = flip * cx / len;
        out[1] = flip * cy / len;
        out[2] = flip * cz / len;
    }
}
