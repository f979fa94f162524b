/*
 * Trims tiles that have four or more connections: each side facing a neighbour is disconnected
 * when its draw exceeds 0.95, and border sides are left alone.
 */
package unnamed;

final class ThinOverfullAction implements ResultCallback {
    private static final ThinOverfullAction INSTANCE = new ThinOverfullAction();

    private ThinOverfullAction() {
    }

    public static ResultCallback instance() {
        return INSTANCE;
    }

    @Override
    public void onResult(Object arg) {
        Tile tile = (Tile) arg;
        if (tile.connectionCount() >= 4) {
            for (Direction dir : Direction.values()) {
                if (tile.getNeighbor(dir) != null) {
                    if (LevelGenerator.rng.nextFloat() > 0.95F) {
                        tile.connect(dir, false);
                    }
                }
            }
        }
    }
}
