package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.meldarex.loop.ui.GameSceneView;

import java.util.Set;

/**
 * Presenter behind a GameSceneView. Cell methods take a row and column into the current level's
 * tile grid.
 */
public interface ScenePresenter extends ViewPresenter<GameSceneView> {

    int getRows();
	
    int getColumns();

    Direction getCell(int row, int column);
	
    Set<Direction> getCellSides(int row, int column);

    Tile.TileShape getCellState(int row, int column);

	public void onCellTapped(int row, int column);

    boolean isLevelComplete();

    /**
     * Reloads the current level's board; animate selects whether the view animates the change.
     */
    void loadLevel(boolean animate);

    boolean isLightMode();

    int getLevelNumber();

    boolean isLevelUnlocked();

    boolean isLevelCompleted();

    void saveScreenshot(Context context, Bitmap bitmap);

    boolean isSoundEnabled();

    void enableSound();

	void openMenu();
	
	boolean canShowDarkModeBanner();

    void showPromo(GameMode lightMode, int levelNumber);

	void logCrossPromoAction(String action, String gameMode, long duration);

	void updateDarkModePrice();
}
