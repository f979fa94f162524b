/*
 * Builds symmetric light-mode boards. Only tiles whose column is at most half the width are drawn,
 * and each draw is copied to the horizontally mirrored tile. With wrap set, rows past the midpoint
 * are skipped too, and the draw is also copied to the vertical and diagonal mirrors.
 */
package unnamed;

final class MirrorEdgesAction implements ResultCallback {

    private final LevelGenerator.LoopPass pass;
    private final boolean wrap;

    private MirrorEdgesAction(LevelGenerator.LoopPass pass, boolean wrap) {
        this.pass = pass;
        this.wrap = wrap;
    }

    public static ResultCallback of(LevelGenerator.LoopPass pass, boolean wrap) {
        return new MirrorEdgesAction(pass, wrap);
    }

    @Override
    public void onResult(Object arg) {
        Tile tile = (Tile) arg;
        boolean toprightLinked;

        // only the first half (or quarter when wrapping) is generated, the rest is mirrored
        if (tile.column > Math.ceil(pass.width - 1.0F) / 2.0) {
            return;
        }
        if (wrap && tile.row > Math.ceil(pass.height - 1.0F) / 2.0) {
            return;
        }

        Tile mirrorHorizontal = pass.board.tiles[pass.width - 1 - tile.column][tile.row];
        Tile mirrorVertical = pass.board.tiles[tile.column][pass.height - 1 - tile.row];
        Tile mirrorBoth = pass.board.tiles[pass.width - 1 - tile.column][pass.height - 1 - tile.row];

        if (!tile.decidedSides.contains(Direction.TOP)) {
            toprightLinked = LevelGenerator.rng.nextFloat() > pass.strength;
            tile.connect(Direction.TOP, toprightLinked);
            mirrorHorizontal.connect(Direction.TOP, toprightLinked);
            if (wrap) {
                mirrorVertical.connect(Direction.BOTTOM, toprightLinked);
                mirrorBoth.connect(Direction.BOTTOM, toprightLinked);
            }
        }

        if (!tile.decidedSides.contains(Direction.RIGHT)) {
            toprightLinked = LevelGenerator.rng.nextFloat() > pass.strength;
            // On an odd width the middle column mirrors onto itself, so its RIGHT link is echoed
            // onto its own LEFT side.
            tile.connect(Direction.RIGHT, toprightLinked);
            mirrorHorizontal.connect(Direction.LEFT, toprightLinked);
            if (wrap) {
                mirrorVertical.connect(Direction.RIGHT, toprightLinked);
                mirrorBoth.connect(Direction.LEFT, toprightLinked);
            }
        }
    }
}
