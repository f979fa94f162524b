package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * Generates new boards: {@link LinkPass} for dark mode, {@link TilePass} or the mirrored
 * {@link LoopPass} for light mode.
 */
public class LevelGenerator {

    /**
     * One shared generator, so all passes and actions draw from a single sequence.
     */
    static final LehmerRandom rng = LehmerRandom.getInstance();

    private final BoardSizer sizer = new BoardSizer();

    LevelGenerator() {
    }

    /**
     * Generate a new board for the game based on the level number.
     *
     * @param levelNumber The number the board size is derived from
     * @param mode Determines if the game is light or dark mode
     * @return A new board
     */
    Board generate(int levelNumber, GameMode mode) {
        Board board = sizer.createBoard(levelNumber, mode);

        // Actions link a side only when a draw exceeds this value, so a higher complexLoad means
        // fewer links.
        float complexLoad = (float) (0.33 + rng.nextFloat() * 0.24);
        // In light mode a square board always gets LoopPass; any other board gets it only when the
        // draw exceeds 0.90.
        boolean triedUnderloop = (rng.nextFloat() > 0.90) || board.width == board.height;

        GenerationPass pass = mode == GameMode.LIGHT
                ? triedUnderloop ? new LoopPass(board, complexLoad) : new TilePass(board, complexLoad)
                : new LinkPass(board, complexLoad);
        pass.apply();
        return board;
    }

    /**
     * Visits tiles by the first index, then the second. Here row runs over width (x) and col over
     * height (y).
     */
    private static void forEachTile(Board board, ResultCallback<Tile> action) {
        for (int row = 0; row < board.width; row++) {
            for (int col = 0; col < board.height; col++) {
                action.onResult(board.tiles[row][col]);
            }
        }
    }

    abstract static class GenerationPass {
        final Board board;
        final int width;
        final int height;
        final float strength;

        /**
         * strength is the link threshold; higher values give fewer connections.
         */
        GenerationPass(Board board, float strength) {
            this.board = board;
            this.width = board.width;
            this.height = board.height;
            this.strength = strength;
        }

        abstract void apply();
    }

    /**
     * Picks the board dimensions from the level number; width is capped at 8, height at 13.
     */
    static class BoardSizer {

        // private constructor so instances cannot be created externally
        private BoardSizer() {
        }

        Board createBoard(int levelNumber, GameMode mode) {
            // Example: level 10 gives rowness floor(2.303 / 0.770) = 2 and colness floor(2.303 /
            // 0.457) = 5. A level of 1 gives 0 and 0.
            int rowness = (int) Math.floor(Math.log(levelNumber) / Math.log(2.16));
            int colness = (int) Math.floor(Math.log(levelNumber) / Math.log(1.58));

            if (rng.nextFloat() > 0.5) {
                colness++;
            }

            // The caps apply after the random bump, so width stays at most 8 and height at most
            // 13.
            rowness = Math.min(rng.nextFloat() > 0.5 ? rowness + 1 : rowness, 8);
            colness = Math.min(colness, 13);
            int width, height;

            if (rng.nextFloat() > 0.90) {
                width = height = rowness;
            }
            else {
                rowness -= 3;
                // The cube root pushes sizes toward the maximum. With rowness 8, the extra 5 is
                // scaled by u^(1/3); u = 0.125 gives ceil(2.5) = 3, so width is 6. The result is
                // at least 3 when rowness is at least 3.
                width = (int) (3 + Math.ceil(rowness * Math.pow(rng.nextFloat(), 1.0 / 3.0)));

                colness -= 3;
                height = (int) (3 + Math.ceil(colness * Math.pow(rng.nextFloat(), 1.0 / 3.0)));
            }

            return new Board(width, height, mode);
        }
    }

    static class LinkPass extends GenerationPass {

        LinkPass(Board board, float strength) {
            super(board, strength);
        }

        @Override
        void apply() {
            forEachTile(board, LinkEdgesAction.of(this));
            // A second sweep sees tiles already turned by the first, so the rotations can settle
            // further.
            linkOpenPairs();
            linkOpenPairs();
        }

        private void linkOpenPairs() {
            Set linked = new HashSet();
            Set unlinked = new HashSet();

            forEachTile(board, CollectLinkAction.of(
                    linked, unlinked));
        }
    }

    static class LoopPass extends GenerationPass {

        LoopPass(Board board, float strength) {
            super(board, strength);
        }

        @Override
        void apply() {
            // When set, MirrorEdgesAction mirrors the board vertically as well as horizontally.
            boolean limitedReflection = rng.nextFloat() > 0.7;
            forEachTile(board, MirrorEdgesAction.of(this, limitedReflection));
        }
    }

    static class TilePass extends GenerationPass {

        TilePass(Board board, float strength) {
            super(board, strength);
        }

        @Override
        void apply() {
            forEachTile(board, LinkTopRightAction.of(this));
            // Dead ends are joined before overfull tiles are thinned, so thinning can still remove
            // links added here.
            connectDeadEnds();
            thinOverfull();
        }

        private void connectDeadEnds() {
            forEachTile(board, ConnectDeadEndsAction.instance());
        }

        private void thinOverfull() {
            forEachTile(board, ThinOverfullAction.instance());
        }
    }
}
