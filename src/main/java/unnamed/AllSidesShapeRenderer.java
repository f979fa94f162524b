package unnamed;

import java.util.Arrays;
import java.util.Collection;

/**
 * Shape whose outline extends on all four sides.
 */
public class AllSidesShapeRenderer extends ShapeRenderer {

	@Override
	protected Collection<Direction> getSides() {
		return Arrays.asList(Direction.TOP, Direction.RIGHT, Direction.BOTTOM, Direction.LEFT);
	}
}
