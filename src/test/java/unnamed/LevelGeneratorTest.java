/*
 * Checks LevelGenerator: one seed gives one board, the dark-mode LinkPass picks its turn as the
 * javadoc of darkPassTurnsAnEndThatMeetsNoneAwayFromTheBorder describes, and a generated board is
 * solved once each tile is reset to its stored connections. generate() reseeds the shared
 * LehmerRandom singleton before every board, so each result depends only on the level and mode,
 * not on earlier tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meldarex.loop.UiDriver;

import org.junit.Test;

/**
 * Boards past the bundled levels: LevelGenerator from the shared seeded random.
 */
public class LevelGeneratorTest {

    private static Board generate(int level, GameMode mode) {
        // The seed is level times 1001; level 42 gives 42042. The reseed must come before
        // generate() because the random is shared.
        LehmerRandom.getInstance().setSeed(level * 1001L);
        return new LevelGenerator().generate(level, mode);
    }

    @Test
    public void aSeedGivesTheSameBoardEachTime() {
        for (GameMode mode : GameMode.values()) {
            // The two boards are compared through the strings UiDriver.describe gives for them.
            assertEquals(UiDriver.describe(generate(42, mode)), UiDriver.describe(generate(42, mode)));
        }
    }

    /**
     * The dark pass turns each tile to meet the most ends beside it, and of such turns takes the
     * one with the fewest ends off the board: a lone end beside an empty tile turns to face it.
     */
    @Test
    public void darkPassTurnsAnEndThatMeetsNoneAwayFromTheBorder() {
        Board board = BoardTest.row(GameMode.DARK, new int[]{1, 0, 0, 0, 0, 0}, new int[]{0, 0, 0, 0, 0, 0});
        new LevelGenerator.LinkPass(board, 0.5f).apply();
        assertEquals(Direction.RIGHT, board.tiles[0][0].getDisplayDirection());
    }

    @Test
    public void generatedBoardsAreSolvedWithEveryTileAtItsStoredSides() {
        for (GameMode mode : GameMode.values()) {
            // Tests the levels 2, 15, 28 and so on up to 197.
            for (int level = 2; level < 200; level += 13) {
                Board board = generate(level, mode);
                for (int x = 0; x < board.width; x++) {
                    for (int y = 0; y < board.height; y++) {
                        // Rebuilding each tile from its connections, with TOP and 0, drops
                        // whatever turn the generator gave it. isSolved then tests the stored
                        // sides themselves.
                        board.tiles[x][y] = new Tile(x, y, board, board.tiles[x][y].connections, Direction.TOP, 0);
                    }
                }
                assertTrue(mode + " level " + level, board.isSolved());
            }
        }
    }
}
