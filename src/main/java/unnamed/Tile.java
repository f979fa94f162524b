/*
 * One cell of a Board: the sides its piece connects on, kept unrotated, plus a quarter-turn
 * rotation and a variant that picks special shapes. The first constructor makes a blank tile for
 * generation: it fixes border sides and takes a random rotation from the shared LehmerRandom.
 * connect and linkSide then set each shared edge once, with decidedSides blocking later changes.
 * The second constructor rebuilds a finished tile with every side already decided. During play
 * tiles are rotated, and hasConnection, isLinkedWithNeighbors and isClashFree read connections
 * through the rotation to compare them with neighbours in board.tiles[column][row].
 */
package unnamed;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class Tile {
    /**
     * Number of rotations since the last resetMoves.
     */
    private int moves;

    /**
     * Sides in the tile's own frame, before rotation; getRotatedConnections gives them as shown on
     * the board.
     */
    public final Set<Direction> connections = new HashSet<>();
    /**
     * Sides whose value is final; connect and linkSide leave them alone.
     */
    public final Set<Direction> decidedSides = new HashSet<>();
    public final int column;
    public final int row;
    private final Board board;
    private Direction rotation;
    /**
     * Variant 1 or 2 selects special shapes in shape(); 0 keeps the plain ones.
     */
    private int variant;

    Tile(int column, int row, Board board) {
        this.column = column;
        this.row = row;
        this.board = board;

        // Border sides go into decidedSides so connect() and linkSide() never change them. In light
        // mode the connections are left as they are; in dark mode they are cleared first.
        if (board.light) {
            if (row == 0) decidedSides.add(Direction.TOP);
            if (column == board.width - 1) decidedSides.add(Direction.RIGHT);
            if (row == board.height - 1) decidedSides.add(Direction.BOTTOM);
            if (column == 0) decidedSides.add(Direction.LEFT);
        } else {
            // Sides on the board border can never connect
            if (row == 0) {
                setSide(Direction.TOP, false);
                decidedSides.add(Direction.TOP);
            }
            if (column == board.width - 1) {
                setSide(Direction.RIGHT, false);
                decidedSides.add(Direction.RIGHT);
            }
            if (row == board.height - 1) {
                setSide(Direction.BOTTOM, false);
                decidedSides.add(Direction.BOTTOM);
            }
            if (column == 0) {
                setSide(Direction.LEFT, false);
                decidedSides.add(Direction.LEFT);
            }
        }

        // nextValue is positive, so the remainder is 0 to 3. Drawing here advances the shared
        // generator, so the order in which tiles are built affects every later value.
        rotation = Direction.fromIndex((int) (LehmerRandom.getInstance().nextValue() % 4));
    }

    public Tile(int column, int row, Board board, Set<Direction> connectionSet, Direction rotation, int variant) {
        this.column = column;
        this.row = row;
        this.board = board;
        connections.addAll(connectionSet);
        // Every side is decided, so connect and linkSide never change this tile.
        decidedSides.addAll(Arrays.asList(Direction.values()));
        this.rotation = rotation;
        this.variant = variant;
    }

    public TileShape shape() {
        TileShape shape;
        // The shape depends only on how many sides connect and on the variant; rotation plays no
        // part.
        switch (connectionCount()) {
            case 0:
                shape = TileShape.EMPTY;
                break;
            case 1:
                // variant > 0 && variant == 1 is the same as variant == 1.
                shape = variant > 0 && variant == 1 ? TileShape.SMALL_SINGLE : TileShape.SINGLE;
                break;
            case 2:
                if (variant > 0) {
                    if (variant == 1) {
                        shape = TileShape.EYE;
                        break;
                    } else if (variant == 2) {
                        shape = TileShape.CORNER_SPECIAL;
                        break;
                    }
                }
                Direction first = connections.iterator().next();
                // E.g. {TOP, BOTTOM} is a LINE and {TOP, RIGHT} is a CORNER.
                shape = connections.contains(first.opposite()) ? TileShape.LINE : TileShape.CORNER;
                break;
            case 3:
                shape = variant > 0 && variant == 1 ? TileShape.TRI_SPECIAL : TileShape.TRIPLE;
                break;
            case 4:
                shape = variant > 0 && variant == 1 ? TileShape.CROSS_SPECIAL : TileShape.CROSS;
                break;
            default:
                throw new IllegalStateException("Unknown type");
        }
        return shape;
    }

    public void rotate() {
        // next() goes TOP, RIGHT, BOTTOM, LEFT and back to TOP, one quarter turn per call.
        rotation = rotation.next();
        moves++;
    }

    public Direction getDisplayDirection() {
        // EMPTY, CROSS and the special shapes other than SMALL_SINGLE and CORNER_SPECIAL keep TOP
        // as their base direction.
        Direction dir1 = Direction.TOP;
        switch (shape()) {
            case SMALL_SINGLE:
            case SINGLE:
                dir1 = connections.iterator().next();
                break;
            case LINE:
                // A line is either vertical or horizontal, so TOP or RIGHT names its axis.
                dir1 = connections.contains(Direction.TOP) ? Direction.TOP : Direction.RIGHT;
                break;
            case CORNER_SPECIAL:
            case CORNER:
                // A corner is named by the side whose next() is its other side: {TOP, RIGHT} gives
                // TOP, {RIGHT, BOTTOM} gives RIGHT, {BOTTOM, LEFT} gives BOTTOM, and {LEFT, TOP}
                // gives LEFT.
                dir1 = connections.contains(Direction.BOTTOM) ? (connections.contains(Direction.LEFT) ? Direction.BOTTOM : Direction.RIGHT)
                        : (connections.contains(Direction.RIGHT) ? Direction.TOP : Direction.LEFT);
                break;
            case TRIPLE:
                Set<Direction> dirs = Direction.allDirections();
                dirs.removeAll(connections);
                // Takes the one missing side and flips it; e.g. a missing LEFT gives RIGHT.
                dir1 = dirs.iterator().next().opposite();
                break;
        }
        // The base direction is then turned by the rotation; e.g. a RIGHT base with rotation
        // BOTTOM gives index 1 + 2 = 3, LEFT.
        return rotation.rotatedBy(dir1);
    }

    public int getMoves() {
        return moves;
    }

    void resetMoves() {
        moves = 0;
    }

    int connectionCount() {
        return connections.size();
    }

    /**
     * Sets both halves of a shared edge and marks them as decided. It does nothing if either half
     * was already decided. Border sides are in decidedSides from the first constructor, so the early
     * return keeps neighbor from being null.
     */
    void connect(Direction direction, boolean link) {
        Tile neighbor = getNeighbor(direction);
        Direction oppositeDir = direction.opposite();

        if (decidedSides.contains(direction) || neighbor.decidedSides.contains(oppositeDir)) return;

        // Both halves of the edge get the same value, unlike linkSide.
        setSide(direction, link);
        decidedSides.add(direction);
        neighbor.setSide(oppositeDir, link);
        neighbor.decidedSides.add(oppositeDir);
    }

    /**
     * Sets this side and marks it decided, then gives the neighbour's facing side the opposite
     * value if that side is still open, so the edge is connected on one half only.
     */
    void linkSide(Direction direction, boolean link) {
        if (decidedSides.contains(direction)) return;

        setSide(direction, link);
        decidedSides.add(direction);

        Tile neighbor = getNeighbor(direction);
        Direction oppositeDir = direction.opposite();

        // The null check covers a missing neighbour, though border sides made by the first
        // constructor are already decided.
        if (neighbor != null && !neighbor.decidedSides.contains(oppositeDir)) {
            neighbor.setSide(oppositeDir, !link);
            neighbor.decidedSides.add(oppositeDir);
        }
    }

    boolean hasConnection(Direction direction) {
        // direction is as shown on the board, and previousBy undoes the rotation. E.g. with
        // rotation RIGHT and a stored TOP, hasConnection(RIGHT) looks up index (1 - 1 + 4) % 4 =
        // 0, TOP, and returns true.
        return connections.contains(direction.previousBy(rotation));
    }

    Set<Direction> getRotatedConnections() {
        // Builds a new set and leaves connections untouched; e.g. a stored TOP with rotation RIGHT
        // appears as RIGHT.
        Set<Direction> set = new HashSet<>();
        for (Direction dir : connections) {
            set.add(dir.rotatedBy(rotation));
        }
        return set;
    }

    Tile getNeighbor(Direction direction) {
        int x = column;
        int y = row;
        // Row 0 is the top row, so TOP lowers the row and BOTTOM raises it.
        switch (direction) {
            case TOP:
                y--;
                break;
            case RIGHT:
                x++;
                break;
            case BOTTOM:
                y++;
                break;
            case LEFT:
                x--;
                break;
        }
        // Returns null off the board; tiles are indexed by column first.
        return (x < 0 || x >= board.width || y < 0 || y >= board.height) ? null : board.tiles[x][y];
    }

    boolean isLinkedWithNeighbors() {
        // Each side must match its neighbour's facing side, and a side on the border must have no
        // connection; true means every edge of this tile closes.
        return (row > 0 ? hasConnection(Direction.TOP) == getNeighbor(Direction.TOP).hasConnection(Direction.BOTTOM) : !hasConnection(Direction.TOP))
                && (column < board.width - 1 ? hasConnection(Direction.RIGHT) == getNeighbor(Direction.RIGHT).hasConnection(Direction.LEFT) : !hasConnection(Direction.RIGHT))
                && (row < board.height - 1 ? hasConnection(Direction.BOTTOM) == getNeighbor(Direction.BOTTOM).hasConnection(Direction.TOP) : !hasConnection(Direction.BOTTOM))
                && (column > 0 ? hasConnection(Direction.LEFT) == getNeighbor(Direction.LEFT).hasConnection(Direction.RIGHT) : !hasConnection(Direction.LEFT));
    }

    boolean isClashFree() {
        // False only when some inner edge is connected on both halves; border sides are not
        // checked.
        return (row <= 0 || !hasConnection(Direction.TOP) || !getNeighbor(Direction.TOP).hasConnection(Direction.BOTTOM))
                && (column >= board.width - 1 || !hasConnection(Direction.RIGHT) || !getNeighbor(Direction.RIGHT).hasConnection(Direction.LEFT))
                && (row >= board.height - 1 || !hasConnection(Direction.BOTTOM) || !getNeighbor(Direction.BOTTOM).hasConnection(Direction.TOP))
                && (column <= 0 || !hasConnection(Direction.LEFT) || !getNeighbor(Direction.LEFT).hasConnection(Direction.RIGHT));
    }

    private void setSide(Direction direction, boolean add) {
        // Adds or removes one side and leaves decidedSides unchanged.
        if (add) connections.add(direction);
        else connections.remove(direction);
    }

    public enum TileShape {
        EMPTY,
        SINGLE,
        LINE,
        CORNER,
        TRIPLE,
        CROSS,
        EYE,
        SMALL_SINGLE,
        CROSS_SPECIAL,
        CORNER_SPECIAL,
        TRI_SPECIAL
    }
}
