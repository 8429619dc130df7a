package solletro.client.face;

/**
 * Placement of strips on the front or the sides of a head.
 */
public final class FaceStrip {
    private FaceStrip() {
    }

    /**
     * The side a strip sits on.
     */
    public static final int RIGHT = -1;
    /**
     * The side values double as the x of the side's normal; see normalX.
     */
    public static final int FRONT = 0;
    public static final int LEFT = 1;

    /**
     * Which side a position is on: past {@code reach} either way it goes round to that side.
     */
    public static int face(float x, float reach) {
        // The comparisons are strict, so a position exactly at reach stays on the front.
        return x < -reach ? RIGHT : x > reach ? LEFT : FRONT;
    }

    /**
     * The side for the middle of {@code left} and {@code right}, as {@link #face(float, float)} gives it.
     */
    public static int face(float left, float right, float plane) {
        // The middle decides: left -6 and right -2 with plane 3 give -4, which is past -3, so
        // RIGHT.
        return face((left + right) * 0.5F, plane);
    }

    /**
     * The side a column sits on: left of the front face is the right side, from column 8 on the left side.
     */
    public static int faceOf(int column) {
        // Columns 0 to 7 are the front; -1 and below are the right side, 8 and above the left.
        return column < 0 ? RIGHT : column >= 8 ? LEFT : FRONT;
    }

    /**
     * The x of a point {@code depth} out on the given side.
     */
    public static float x(int face, float depth, float plane, float fin) {
        // On a side, x is fixed at the plane pushed out by fin, and depth moves into z. On the
        // front, x is the depth itself.
        return face == RIGHT ? -plane - fin
                : face == LEFT ? plane + fin
                : depth;
    }

    /**
     * The z of a point {@code depth} out on the given side.
     */
    public static float z(int face, float depth, float plane, float fin) {
        // With plane 4, fin 0.5 and depth 1, right gives z -9, left -7 and front -4.5.
        return face == RIGHT ? -2 * plane - depth
                : face == LEFT ? depth - 2 * plane
                : -plane - fin;
    }

    /**
     * The x of a strip's surface normal.
     */
    public static float normalX(int face) {
        return face;
    }

    /**
     * The z of a strip's surface normal.
     */
    public static float normalZ(int face) {
        // The front faces negative z; the sides lie along x and have no z part.
        return face == FRONT ? -1.0F : 0.0F;
    }
}
