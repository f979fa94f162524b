/*
 * Gives tiles with at most one connection a chance to join a neighbour that has exactly one,
 * adding the link directly to both tiles' connection sets.
 */
package unnamed;

final class ConnectDeadEndsAction implements ResultCallback {
    private static final ConnectDeadEndsAction INSTANCE = new ConnectDeadEndsAction();

    private ConnectDeadEndsAction() {
    }

    public static ResultCallback instance() {
        return INSTANCE;
    }

    @Override
    public void onResult(Object arg) {
        Tile tile = (Tile) arg;

        if (tile.connectionCount() <= 1) {
            for (Direction side : Direction.values()) {
                Tile neighbor = tile.getNeighbor(side);
                if (!tile.connections.contains(side) && neighbor != null && neighbor.connectionCount() == 1) {
                    // This tile's count is checked once, before the loop, so it can gain more than
                    // one link here.
                    if (LevelGenerator.rng.nextFloat() > 0.85F) {
                        neighbor.connections.add(side.opposite());
                        tile.connections.add(side);
                    }
                }
            }
        }
    }
}
