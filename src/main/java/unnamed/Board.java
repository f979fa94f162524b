/*
 * Holds the puzzle grid as tiles[x][y] and builds it either empty at a given size or from parsed
 * level data, handing each Tile a reference to this board. isSolved checks every tile with a rule
 * chosen by the mode and keeps a true result, and scramble turns each tile a seeded number of
 * times.
 */
package unnamed;

import com.meldarex.loop.data.parser.Level;

import java.lang.reflect.Array;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * A grid of tiles, indexed as tiles[x][y].
 */
public class Board {

    public final int width;
    public final int height;
    /**
     * True only for GameMode.LIGHT; isSolved uses it to pick between the linked-with-neighbours
     * check and the clash-free check.
     */
    public final boolean light;
    public final Tile[][] tiles;
    /**
     * Set by isSolved and then kept: once true, later calls return at once and skip the scan, even
     * if tiles have been turned since.
     */
    private boolean solved = false;

    Board(int width, int height, GameMode mode) {
        this.width = width;
        this.height = height;
        this.light = mode == GameMode.LIGHT;
        int[] dimensions = {width, height};
        // Array.newInstance with the two-element dimensions array makes a rectangular
        // width-by-height Tile array, the same shape as new Tile[width][height].
        this.tiles = (Tile[][]) Array.newInstance(Tile.class, dimensions);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                tiles[x][y] = new Tile(x, y, this);
            }
        }
    }

    public Board(Level level, GameMode mode) {
        this.width = level.width;
        this.height = level.height;
        this.light = mode == GameMode.LIGHT;
        int[] dimensions = {width, height};
        this.tiles = (Tile[][]) Array.newInstance(Tile.class, dimensions);

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                Set<Direction> edges = new HashSet<Direction>();

                // Level data is row-major, tiles.get(y).get(x), the transpose of the tiles array.
                // Each entry needs at least six ints: top, right, bottom and left flags (anything
                // above 0 counts as set), then a rotation index and a shape variant.
                List<Integer> tileData = level.tiles.get(y).get(x);

                if (tileData.get(0) > 0) {
                    edges.add(Direction.TOP);
                }
                if (tileData.get(1) > 0) {
                    edges.add(Direction.RIGHT);
                }
                if (tileData.get(2) > 0) {
                    edges.add(Direction.BOTTOM);
                }
                if (tileData.get(3) > 0) {
                    edges.add(Direction.LEFT);
                }

                Direction rotation = Direction.fromIndex(tileData.get(4));
                int variant = tileData.get(5);

                tiles[x][y] = new Tile(x, y, this, edges, rotation, variant);
            }
        }
    }

    public boolean isSolved() {
        if (solved) {
            return true;
        }
        // Returns false at the first tile that fails, so the board counts as solved only when
        // every tile passes the mode's check.
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                Tile tile = tiles[i][j];
                if (light && !tile.isLinkedWithNeighbors()) {
                    return false;
                }
                else if (!light && !tile.isClashFree()) {
                    return false;
                }
            }
        }
        return solved = true;
    }

    public void scramble() {
        // The seed is fixed, so every call draws the same sequence and same-sized boards get the
        // same turn counts. moves is in 0..2 and the inner loop runs moves+1 times, so each tile
        // turns one to three times; a draw of 2 gives three rotate calls.
        Random random = new Random(1234L);
        int moves = random.nextInt(3);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                for (int i = 0; i <= moves; i++) {
                    tiles[x][y].rotate();
                }
                moves = random.nextInt(3);
            }
        }
    }

}
