/*
 * Four sides in clockwise order; stepping, flipping and rotating them is index arithmetic modulo
 * four, and tiles use them for both connections and rotation.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public enum Direction {
    TOP,
    RIGHT,
    BOTTOM,
    LEFT;

    static final Direction[] VALUES = values();

    Direction next() {
        return fromIndex(ordinal() + 1);
    }

    Direction opposite() {
        return fromIndex(ordinal() + 2);
    }

    Direction previousBy(Direction offset) {
        // Adding the length keeps the index non-negative, because fromIndex takes a plain
        // remainder; e.g. LEFT.previousBy(RIGHT) is (3 - 1 + 4) % 4 = 2, BOTTOM.
        return fromIndex(ordinal() - offset.ordinal() + VALUES.length);
    }

    Direction rotatedBy(Direction offset) {
        return fromIndex(ordinal() + offset.ordinal());
    }

    public static Direction fromIndex(int index) {
        return VALUES[index % VALUES.length];
    }

    static Set<Direction> allDirections() {
        return new HashSet<>(Arrays.asList(values()));
    }
}
