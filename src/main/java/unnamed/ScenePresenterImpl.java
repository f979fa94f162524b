package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.SparseArray;

import com.meldarex.loop.GameActivity;
import com.meldarex.loop.R;
import com.meldarex.loop.ui.GameSceneView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ScenePresenterImpl extends BaseViewPresenter<GameSceneView> implements ScenePresenter {

	/**
	 * One presenter per GameMode, keyed by the mode's ordinal. Entries are created lazily and
	 * never removed from this map.
	 */
	private static SparseArray<ScenePresenterImpl> presenters = new SparseArray<>();

	/**
	 * Returns the presenter for a mode ordinal, creating it on first use. Ids other than the LIGHT
	 * or DARK ordinals fail the argument check.
	 */
	public static ScenePresenter getPresenter(Context context, int presenterId) {
		Preconditions.checkArgument(
				presenterId == GameMode.LIGHT.ordinal() ||
						presenterId == GameMode.DARK.ordinal(),
				"Invalid id");
		if (presenters.get(presenterId) == null) {
			presenters.put(presenterId, new ScenePresenterImpl(context, GameMode.values()[presenterId]));
		}
		return presenters.get(presenterId);
	}

	/**
	 * Lookup only: fails the state check if the Context overload has not yet created the presenter
	 * for this id.
	 */
	public static ScenePresenterImpl getPresenter(int presenterId) {
		Preconditions.checkState(presenters.get(presenterId) != null,
				"Presenter id %s not initialized", presenterId);
		return presenters.get(presenterId);
	}

	public static ScenePresenterImpl getPresenter(GameMode mode) {
		return getPresenter(mode.ordinal());
	}

	private Board board;
	private GameMode mode;
	private LevelManager levelStore;
	private long startTime;
	public Bitmap screenshot;
    private AnalyticsTracker tracker;
	private boolean darkModeShown = false;

	/**
	 * Private so instances come only from getPresenter; each one sets up its own analytics
	 * tracker.
	 */
	private ScenePresenterImpl(Context context, GameMode mode) {
		this.mode = mode;
		this.levelStore = LevelManager.getInstance(context);
		AnalyticsFactory factory = AnalyticsFactory.getInstance(context.getApplicationContext());
		factory.setDispatchPeriod(20);
		tracker = factory.newTracker(context.getString(R.string.analytics_unit_id));
		tracker.enableExceptionReporting(true);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(false);
	}

	/**
	 * Rows map to board.width and columns to board.height, matching the x-first indexing of
	 * board.tiles[x][y].
	 */
	public int getRows() {
		return board.width;
	}
	
	public int getColumns() {
		return board.height;
	}
	
	public Direction getCellDirection(int x, int y) {
		return board.tiles[x][y].getDisplayDirection();
	}

	public Set<Direction> getCellSides(int x, int y) {
		return board.tiles[x][y].connections;
	}
	
	public Tile.TileShape getCellShape(int x, int y) {
		return board.tiles[x][y].shape();
	}

	/**
	 * Taps are ignored once the level is solved. The solved check repeats after the rotation so
	 * completion handling runs only on the tap that solves the board.
	 */
	public void onCellTapped(int x, int y) {
		if (!isLevelComplete()) {
			board.tiles[x][y].rotate();
			if (isLevelComplete()) {
				GameCorePresenter.requireInstance().refreshColor(false);
				logLevelCompletion();
				// The level advances only while a view is attached, because the activity comes
				// from the view's context.
				if (getView() != null) {
	                    levelStore.advanceLevel((GameActivity) getView().getContext(), mode, 1);
					getView().showLevelNumber(levelStore.getCurrentLevel(mode));
				}
			}
		}
	}

	@Override
	public boolean isLevelComplete() {
		// False while no board has been loaded.
		return board != null && board.isSolved();
	}
	
	/**
	 * Loads the board only when a view is attached; the color refresh runs either way. startTime
	 * is reset only for levels that need no purchase, so completion duration counts from a
	 * playable level's load.
	 */
	public void loadLevelView(boolean animate, boolean shouldResetMode) {
		if (getView() != null) {
			GameActivity context = (GameActivity) getView().getContext();
			levelStore.seedRandom(mode);
            board = levelStore.loadBoard(context, mode);
			if (levelStore.needsPurchase(context, mode)) {
                getView().showLevel(levelStore.getHue(mode), animate, shouldResetMode, true);
			}
			else {
				startTime = System.currentTimeMillis();
                getView().showLevel(levelStore.getHue(mode), animate, shouldResetMode, false);
            }
		}
		GameCorePresenter.requireInstance().refreshColor(animate);
	}

	@Override
	public void loadLevel(boolean animate) {
		loadLevelView(animate, true);
	}

	@Override
	public boolean isLightMode() {
		return mode == GameMode.LIGHT;
	}

	@Override
	public int getLevelNumber() {
        // The stored level is zero-based and the shown number one-based, e.g. index 0 shows as
        // level 1.
        return levelStore.getCurrentLevel(mode) + 1;
	}

	@Override
	public boolean hasNextLevel() {
		return levelStore.hasNextLevel(mode);
	}

	@Override
	public boolean hasPreviousLevel() {
		return levelStore.hasPreviousLevel(mode);
	}

	/**
	 * Keeps the bitmap, logs the event with the zero-based level as label, then writes and shares
	 * the image.
	 */
	@Override
	public void saveScreenshot(Context context, Bitmap image) {
		screenshot = image;
        int level = levelStore.getCurrentLevel(mode);
        logEvent("screenshot_" + mode.name().toLowerCase(), String.valueOf(level), 0);
		saveAndShare(context, image, level);
	}

	public void saveAndShare(Context context, Bitmap bitmap, int level) {
		// A null bitmap shares nothing, though the event was already logged.
		if (bitmap != null) {
			shareImage(context, level, saveImageToCache(context, bitmap, level));
		}
	}

	@Override
	public boolean isMenuOpen() {
		return GameCorePresenter.requireInstance().isMenuOpen();
	}

	@Override
	public void openMenu() {
		GameCorePresenter.requireInstance().clearMode(true);
	}

	@Override
	public void purchaseDarkMode() {
		if (getView() != null) {
			((GameActivity) getView().getContext()).purchaseDarkMode();
		}
	}

	@Override
	public boolean canShowDarkModeBanner() {
		// False without an attached view. Otherwise true only in light mode, when dark mode hasn't
		// been tried and the light level index is above 11.
		if (getView() != null) {
			LevelManager levelManager = LevelManager.getInstance(getView().getContext());
			return isLightMode() &&
					!levelManager.wasDarkModeTried() &&
					levelManager.getCurrentLevel(GameMode.LIGHT) > 11;
		}
		return false;
	}

	@Override
	public void submitLeaderboardScore(GameMode mode, int level) {
		// Requires an attached view.
		GameActivity activity = (GameActivity) getView().getContext();
		activity.getProgressManager().submitLeaderboardScore(mode, level);
	}

	@Override
	public void updateDarkModePrice() {
		if (getView() != null) {
            GameActivity activity = (GameActivity) getView().getContext();
            // An empty price string shows the infinity sign instead.
            if (activity.darkModePrice.length() > 0) {
                getView().setDarkModePrice(activity.darkModePrice);
            }
			else {
                getView().setDarkModePrice("\u221e");
            }
        }
	}

	void refreshView(boolean darkModeEnabled, boolean animated) {
		if (getView() != null) {
            getView().setControlsVisible(darkModeEnabled, animated);
        }
	}

	@Override
	public void attachView(GameSceneView view) {
		super.attachView(view);
		loadLevel(false);
		getView().setControlsVisible(isMenuOpen(), false);
	}

    private void logLevelCompletion() {
        // Label is the one-based level padded to five digits, e.g. index 41 gives "00042".
        String level = String.format("%05d", levelStore.getCurrentLevel(mode) + 1);
		long duration = System.currentTimeMillis() - startTime;
		// Durations above 15 minutes are not logged.
		if (duration <= TimeUnit.MINUTES.toMillis(15)) {
			logEvent("level_completed_with_duration_" + mode.name().toLowerCase(), 
					level, duration);
		}
        int totalMoves = 0;
        int preferredMoveCount = 0;
        for (int x = 0; x < board.width; x += 1) {
            for (int y = 0; y < board.height; y += 1) {
                totalMoves += board.tiles[x][y].getMoves();
                preferredMoveCount += Math.floor(board.tiles[x][y].getMoves() / 4);
            }
        }
    }

	/**
	 * The category depends on mode: game_action for light, dark_action for dark.
	 */
	void logEvent(String event, String level, long duration) {
		tracker.send(new AnalyticsEvent.AnalyticsEventBuilder()
				.setCategory(getEventCategory())
				.setAction(event)
				.setLabel(level)
				.setValue(duration)
				.build());
	}

	@Override
	public void logCrossPromoAction(String action, String gameMode, long duration) {
		tracker.send(new AnalyticsEvent.AnalyticsEventBuilder()
				.setCategory("crosspromo_action")
				.setAction(action)
				.setLabel(gameMode)
				.setValue(duration)
				.build());
	}

	private String getEventCategory() {
		return isLightMode() ? "game_action" : "dark_action";
	}

	private Uri saveImageToCache(Context context, Bitmap image, int levelIndex)
	{
		try {
			// The file is always cache/images/image.png, so each save overwrites the previous
			// screenshot.
			File path =  new File(context.getCacheDir(), "images");
			path.mkdirs();
			FileOutputStream out = new FileOutputStream(path + "/image.png");

			image.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		// A failed write gives null above, so nothing is shared. The authority must match the
		// app's declared FileProvider.
		File imagePath = new File(context.getCacheDir(), "images");
		File file = new File(imagePath, "image.png");
		return FileProvider.getUriForFile(context, "com.meldarex.loop.fileprovider", file);
	}

	private void shareImage(Context context, int levelIndex, Uri path){
		if (path != null){
			// Create new intent
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			// Lets the receiving app read the content URI.
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			// Set the data for the intent as the location of the image file
			shareIntent.setDataAndType(path, context.getContentResolver().getType(path));
			shareIntent.putExtra(Intent.EXTRA_TEXT, String.format("Loop %s http://puzzle.example", levelIndex));
			shareIntent.putExtra(Intent.EXTRA_STREAM, path);

			String title = "Choose an app";
			Intent chooser = Intent.createChooser(shareIntent, title);

            context.startActivity(chooser);
        }
	}
}
