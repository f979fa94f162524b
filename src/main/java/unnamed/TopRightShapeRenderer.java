package unnamed;

import java.util.Arrays;
import java.util.Collection;

/**
 * Shape whose outline extends on the top and right sides.
 */
public class TopRightShapeRenderer extends ShapeRenderer {

	@Override
	protected Collection<Direction> getSides() {
		return Arrays.asList(Direction.TOP, Direction.RIGHT);
	}

}
