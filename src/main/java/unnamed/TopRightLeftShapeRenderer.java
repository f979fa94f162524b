package unnamed;

import java.util.Arrays;
import java.util.Collection;

/**
 * Shape whose outline extends on the top, right and left sides.
 */
public class TopRightLeftShapeRenderer extends ShapeRenderer {

	@Override
	protected Collection<Direction> getSides() {
		return Arrays.asList(Direction.TOP, Direction.RIGHT, Direction.LEFT);
	}

}
