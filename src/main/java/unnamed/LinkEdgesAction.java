/*
 * Decides the top and right sides of each tile for the dark-mode link pass. A side not yet in
 * decidedSides is linked when a draw from the shared generator exceeds the pass strength, so a
 * higher strength gives fewer links.
 */
package unnamed;

final class LinkEdgesAction implements ResultCallback {

    private final LevelGenerator.LinkPass pass;

    private LinkEdgesAction(LevelGenerator.LinkPass pass) {
        this.pass = pass;
    }

    public static ResultCallback of(LevelGenerator.LinkPass linkPass) {
        return new LinkEdgesAction(linkPass);
    }

    @Override
    public void onResult(Object arg) {
        Tile tile = (Tile) arg;

        boolean toprightLinked;

        if (!tile.decidedSides.contains(Direction.TOP)) {
            toprightLinked = LevelGenerator.rng.nextFloat() > pass.strength;
            tile.linkSide(Direction.TOP, toprightLinked);
        }

        if (!tile.decidedSides.contains(Direction.RIGHT)) {
            toprightLinked = LevelGenerator.rng.nextFloat() > pass.strength;
            tile.linkSide(Direction.RIGHT, toprightLinked);
        }
    }
}
