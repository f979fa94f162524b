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
        LehmerRandom.getInstance().setSeed(level * 1001L);
        return new LevelGenerator().generate(level, mode);
    }

    @Test
    public void aSeedGivesTheSameBoardEachTime() {
        for (GameMode mode : GameMode.values()) {
            assertEquals(UiDriver.describe(generate(42, mode)), UiDriver.describe(generate(42, mode)));
        }
    }

    @Test
    public void generatedBoardsAreSolvedWithEveryTileAtItsStoredSides() {
        for (GameMode mode : GameMode.values()) {
            for (int level = 2; level < 200; level += 13) {
                Board board = generate(level, mode);
                for (int x = 0; x < board.width; x++) {
                    for (int y = 0; y < board.height; y++) {
                        board.tiles[x][y] = new Tile(x, y, board, board.tiles[x][y].connections, Direction.TOP, 0);
                    }
                }
                assertTrue(mode + " level " + level, board.isSolved());
            }
        }
    }
}
