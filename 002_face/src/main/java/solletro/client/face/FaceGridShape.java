/*
 * An eye shape defined by grids of tones. For any requested area it picks the largest grid that
 * fits, centres it, and mirrors it only at size 1 when `mirror` is set. The tones become drawn or
 * empty cells, and each tone maps to a colour. The colour does not change with the tick, and
 * `drawn` is always true.
 */
package solletro.client.face;

import java.util.List;

/**
 * An eye shape drawn from grids of tones, as a pack or the player's folder defines it
 * ({@link FaceLibrary#parseShape}). Tone 0 is empty, 1 is drawn in the shape's colour, and a tone
 * n from 2 up in {@code colors.get(n - 2)}.
 *
 * @param color  the shape's colour, or -1 for the face's line colour
 * @param colors the colours of tones 2 and up; -1 where a code has none
 * @param mirror whether it is mirrored left to right at eye size 1, as the built-in forms are
 * @param grids  the same shape at several sizes
 */
public record FaceGridShape(String id, boolean closed, int color, List<Integer> colors, boolean onWhite,
                            boolean mirror, List<Grid> grids) implements FaceShape {

    /** One size of the shape: its tones row by row, cell (i, j) at {@code j * cols + i}. */
    public record Grid(int cols, int rows, byte[] tones) {
        public int tone(int i, int j) {
            // The tones are stored row by row. An index outside the array throws
            // ArrayIndexOutOfBoundsException.
            return tones[j * cols + i];
        }
    }

    @Override
    public int color(float tick) {
        // The tick is ignored; -1 asks for the face's line colour.
        return color;
    }

    @Override
    public boolean drawn() {
        return true;
    }

    @Override
    public int minRows() {
        // This is the fewest rows any grid has, or 1 when there are no grids.
        return grids.stream().mapToInt(Grid::rows).min().orElse(1);
    }

    @Override
    public boolean[] cells(int width, int rows, int size, float tick) {
        // Every non-zero tone is a drawn cell, so an area no grid fits gives all false.
        byte[] tones = tones(width, rows, size);
        boolean[] cells = new boolean[tones.length];
        for (int i = 0; i < tones.length; i++) cells[i] = tones[i] != 0;
        return cells;
    }

    /**
     * The tone of every cell of a width x rows area: the largest grid that fits, centred, mirrored
     * at size 1 when {@link #mirror} is set; nothing where no grid fits.
     */
    public byte[] tones(int width, int rows, int size) {
        byte[] out = new byte[width * rows];
        Grid best = null;
        for (Grid grid : grids) {
            // A grid fits when both of its sides fit. The largest area wins, and on equal areas
            // the first one listed stays.
            if (grid.cols() <= width && grid.rows() <= rows
                    && (best == null || grid.cols() * grid.rows() > best.cols() * best.rows())) best = grid;
        }
        if (best == null) return out;
        // Integer division centres with the odd cell on the right or bottom: a grid 2 wide in an
        // area 5 wide starts at x 1.
        int x0 = (width - best.cols()) / 2;
        int y0 = (rows - best.rows()) / 2;
        boolean flip = mirror && size == 1;
        for (int j = 0; j < best.rows(); j++) {
            for (int i = 0; i < best.cols(); i++) {
                int x = x0 + i;
                // Mirroring reflects across the whole area. In that example, columns 1 and 2 land
                // on 3 and 2.
                out[(y0 + j) * width + (flip ? width - 1 - x : x)] = (byte) best.tone(i, j);
            }
        }
        return out;
    }

    /** The colour a tone is drawn in: the shape's for tone 1 (-1 for line), else its table's. */
    public int toneColor(int tone) {
        // Tone 3 uses colors.get(1). Tones 0 and 1, negative byte tones, and tones past the end of
        // the list all get the shape's colour.
        return tone <= 1 || tone - 2 >= colors.size() ? color : colors.get(tone - 2);
    }
}
