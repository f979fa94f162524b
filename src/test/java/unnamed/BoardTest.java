/*
 * Checks the board rules on one-row boards built by row(): when a board counts as solved in light
 * and dark mode, how one rotate() moves a tile's ends, and which shape a tile reports from its
 * ends and variant. Each test builds its own Board, so no state carries from one test to the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meldarex.loop.data.parser.Level;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules a board rests on: when it is solved in each mode, how a tile turns and which shape
 * it shows.
 */
public class BoardTest {

    /**
     * A board of one row; each tile is {top, right, bottom, left, rotation, variant} as in the
     * bundled levels.
     */
    static Board row(GameMode mode, int[]... tiles) {
        // The six ints of each tile go into the row list unchanged and in the same order.
        List<List<Integer>> row = new ArrayList<>();
        for (int[] tile : tiles) {
            row.add(Arrays.asList(tile[0], tile[1], tile[2], tile[3], tile[4], tile[5]));
        }
        List<List<List<Integer>>> rows = new ArrayList<>();
        rows.add(row);
        // The width is the number of tiles and the height is 1, so tiles[x][0] is the x-th tile
        // passed in.
        return new Board(new Level(tiles.length, 1, 0, rows), mode);
    }

    @Test
    public void lightBoardIsSolvedWhenEveryEndMeetsAnEndAndNoneLeavesTheBoard() {
        // The right tile's left end is turned a quarter back, so it points down off the board.
        Board board = row(GameMode.LIGHT, new int[]{0, 1, 0, 0, 0, 0}, new int[]{0, 0, 0, 1, 3, 0});
        // The right tile's end points off the board, so the board is not solved. One more quarter
        // turn brings that end back to the left, where it meets the left tile's right end.
        assertFalse(board.isSolved());
        board.tiles[1][0].rotate();
        assertTrue(board.isSolved());

        // A tile with a single end can never be solved alone. The loop tries all four turns, and
        // in each one the end either leaves the board or meets nothing.
        Board alone = row(GameMode.LIGHT, new int[]{0, 1, 0, 0, 0, 0});
        for (int turn = 0; turn < 4; turn++) {
            assertFalse(alone.isSolved());
            alone.tiles[0][0].rotate();
        }
    }

    @Test
    public void darkBoardIsSolvedWhenNoTwoEndsMeet() {
        Board board = row(GameMode.DARK, new int[]{0, 1, 0, 0, 0, 0}, new int[]{0, 0, 0, 1, 0, 0});
        // At rotation 0 the two ends meet, so the board is not solved. One turn points the right
        // tile's end up and off the board, and the board then counts as solved. An end off the
        // board does not count against dark mode.
        assertFalse(board.isSolved());
        board.tiles[1][0].rotate();
        assertTrue(board.isSolved());
    }

    @Test
    public void eachTurnMovesATilesEndsAQuarterClockwise() {
        Tile corner = row(GameMode.LIGHT, new int[]{1, 1, 0, 0, 0, 0}).tiles[0][0];
        // The display direction is TOP at rotation 0 and RIGHT after one turn. The ends go from
        // top and right to right and bottom, and four turns in all bring them back.
        assertEquals(Direction.TOP, corner.getDisplayDirection());
        corner.rotate();
        assertEquals(Direction.RIGHT, corner.getDisplayDirection());
        assertTrue(corner.hasConnection(Direction.RIGHT) && corner.hasConnection(Direction.BOTTOM));
        assertFalse(corner.hasConnection(Direction.TOP) || corner.hasConnection(Direction.LEFT));
        corner.rotate();
        corner.rotate();
        corner.rotate();
        assertTrue(corner.hasConnection(Direction.TOP) && corner.hasConnection(Direction.RIGHT));
    }

    @Test
    public void shapeFollowsTheNumberAndPlaceOfEndsAndTheVariant() {
        // Index i pairs sides[i], variants[i] and shapes[i], all at rotation 0. For example, ends
        // at top and right give CORNER with variant 0, EYE with variant 1 and CORNER_SPECIAL with
        // variant 2.
        int[][] sides = {{0, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 1, 0}, {1, 1, 0, 0}, {1, 1, 1, 0}, {1, 1, 1, 1},
                {1, 0, 0, 0}, {1, 1, 0, 0}, {1, 1, 0, 0}, {1, 1, 1, 0}, {1, 1, 1, 1}};
        int[] variants = {0, 0, 0, 0, 0, 0, 1, 1, 2, 1, 1};
        Tile.TileShape[] shapes = {Tile.TileShape.EMPTY, Tile.TileShape.SINGLE, Tile.TileShape.LINE,
                Tile.TileShape.CORNER, Tile.TileShape.TRIPLE, Tile.TileShape.CROSS, Tile.TileShape.SMALL_SINGLE,
                Tile.TileShape.EYE, Tile.TileShape.CORNER_SPECIAL, Tile.TileShape.TRI_SPECIAL,
                Tile.TileShape.CROSS_SPECIAL};
        for (int i = 0; i < shapes.length; i++) {
            int[] s = sides[i];
            Tile tile = row(GameMode.LIGHT, new int[]{s[0], s[1], s[2], s[3], 0, variants[i]}).tiles[0][0];
            assertEquals(shapes[i], tile.shape());
        }
    }
}
