package unnamed;

import java.util.Arrays;
import java.util.Collection;

/**
 * Shape whose outline extends on the top and bottom sides.
 */
public class TopBottomShapeRenderer extends ShapeRenderer {

	@Override
	protected Collection<Direction> getSides() {
		return Arrays.asList(Direction.TOP, Direction.BOTTOM);
	}
}
