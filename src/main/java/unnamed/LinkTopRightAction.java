package unnamed;

final class LinkTopRightAction implements ResultCallback {

    private final LevelGenerator.TilePass pass;

    private LinkTopRightAction(LevelGenerator.TilePass pass) {
        this.pass = pass;
    }

    public static ResultCallback of(LevelGenerator.TilePass pass) {
        return new LinkTopRightAction(pass);
    }

    @Override
    public void onResult(Object arg) {
        // Only the top and right sides are decided here; sides listed in decidedSides are skipped.
        // Each side is linked when its draw exceeds the pass strength.
        Tile tile = (Tile) arg;
        if (!tile.decidedSides.contains(Direction.TOP)) {
            tile.connect(Direction.TOP, LevelGenerator.rng.nextFloat() > pass.strength);
        }
        if (!tile.decidedSides.contains(Direction.RIGHT)) {
            tile.connect(Direction.RIGHT, LevelGenerator.rng.nextFloat() > pass.strength);
        }
    }
}
