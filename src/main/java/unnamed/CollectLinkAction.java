/*
 * Re-orients one tile during generation. It records which sides face a neighbour that connects
 * back and which face the board border, then tries each rotation. The tile is left in the rotation
 * that matches the most linked sides, with fewer connections pointing off the border breaking
 * ties. The caller owns both sets, and they are cleared at the start of each call.
 */
package unnamed;

import java.util.Collection;
import java.util.Set;

final class CollectLinkAction implements ResultCallback {

    private final Set linked;
    private final Set unlinked;

    private CollectLinkAction(Set linked, Set unlinked) {
        this.linked = linked;
        this.unlinked = unlinked;
    }

    public static ResultCallback of(Set linked, Set unlinked) {
        return new CollectLinkAction(linked, unlinked);
    }

    @Override
    public void onResult(Object arg) {
        // linked holds directions whose neighbour connects back toward this tile. unlinked holds
        // each direction with no neighbour, the board border.
        Tile tile = (Tile) arg;
        int maxRotations = 0;
        int maxCount = 0;
        int minimalLooseEnds = Integer.MAX_VALUE;

        linked.clear();
        unlinked.clear();
        for (Direction dir : Direction.VALUES) {
            // A neighbour that exists but does not connect back lands in neither set.
            if (tile.getNeighbor(dir) != null) {
                if (tile.getNeighbor(dir).hasConnection(dir.opposite())) {
                    linked.add(dir);
                }
            }
            else {
                unlinked.add(dir);
            }
        }

        // try every rotation and keep the one matching the most linked neighbours
        for (int rotation = 0; rotation < Direction.VALUES.length; rotation++) {
            Collection overlap = tile.getRotatedConnections();
            overlap.retainAll(linked);
            Collection looseEnds = tile.getRotatedConnections();
            looseEnds.retainAll(unlinked);

            // Rotation 0 always wins the first comparison because minimalLooseEnds starts at
            // MAX_VALUE. Example: rotation 0 with overlap 1 and loose 1 is taken, rotation 2 with
            // overlap 1 and loose 0 replaces it, and a later rotation with the same figures does
            // not, since both tests are strict.
            if ((overlap.size() > maxCount)
                    || (overlap.size() == maxCount && looseEnds.size() < minimalLooseEnds)) {
                maxCount = overlap.size();
                minimalLooseEnds = looseEnds.size();
                maxRotations = rotation;
            }
            tile.rotate();
        }

        // maxRotations counts from the orientation before the trial loop, so these turns land on
        // the chosen one only when VALUES.length turns bring the tile back to that start.
        for (int i = 0; i < maxRotations; i++) {
            tile.rotate();
        }

        tile.resetMoves();
    }
}
