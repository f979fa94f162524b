package unnamed;

import java.util.Collection;
import java.util.Collections;

/**
 * Shape whose outline extends on the top side only.
 */
public class TopOnlyShapeRenderer extends ShapeRenderer {

	@Override
	protected Collection<Direction> getSides() {
		return Collections.singletonList(Direction.TOP);
	}
	
}
