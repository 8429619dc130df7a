package solletro.client.face;

/**
 * An eye shape a look can show in place of the painted eye: a built-in {@link FaceForm} or a shape
 * read from a pack or the player's folder ({@link FaceGridShape}).
 */
public interface FaceShape {
    /** The name looks call it by. */
    String id();

    /** The colour it is drawn in at this tick, or -1 for the face's line colour. */
    int color(float tick);

    /** Whether it is drawn over the eye's white instead of over the skin. */
    boolean onWhite();

    /** Whether the eye counts as shut while it shows. */
    boolean closed();

    /** Whether it draws anything at all; the painted eye and its blank white do not. */
    boolean drawn();

    /** The fewest rows it can be drawn in. */
    int minRows();

    /** The set cells of a width x rows area, row by row, at this eye size and tick. */
    boolean[] cells(int width, int rows, int size, float tick);
}
