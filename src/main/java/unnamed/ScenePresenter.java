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

    Direction getCellDirection(int row, int column);
	
    Set<Direction> getCellSides(int row, int column);

    Tile.TileShape getCellShape(int row, int column);

	public void onCellTapped(int row, int column);

    boolean isLevelComplete();

    /**
     * Reloads the current level's board; animate selects whether the view animates the change.
     */
    void loadLevel(boolean animate);

    boolean isLightMode();

    int getLevelNumber();

    boolean hasNextLevel();

    boolean hasPreviousLevel();

    void saveScreenshot(Context context, Bitmap bitmap);

    boolean isMenuOpen();

    void openMenu();

	void purchaseDarkMode();
	
	boolean canShowDarkModeBanner();

    void submitLeaderboardScore(GameMode mode, int levelNumber);

	void logCrossPromoAction(String action, String gameMode, long duration);

	void updateDarkModePrice();
}
