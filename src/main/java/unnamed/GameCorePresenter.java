/*
 * Singleton presenter for the main game layout. On attach it picks the scene from the mode
 * LevelManager saved, and it switches between the menu and a mode's scene. It routes the music,
 * sign-in and leaderboard actions, and steps the current level back and forth. Level steps come
 * from computeStep, whose press count, time and direction carry over between calls and reset when
 * the mode changes. Actions that use the view do nothing while none is attached.
 */
package unnamed;

import android.content.Context;

import com.meldarex.loop.GameActivity;
import com.meldarex.loop.ui.GameCoreLayout;

public class GameCorePresenter extends BaseViewPresenter<GameCoreLayout> implements GamePresenter {
    /**
     * Created lazily by getInstance; requireInstance fails until then.
     */
    private static GameCorePresenter instance;

    /**
     * The mode whose presses computeStep is counting; presses in a different mode restart the
     * count.
     */
    private GameMode mode;
    /**
     * Number of presses in the current run, where each press came within 1350 ms of the one
     * before.
     */
    private int pressCount;
    private long lastPressTime;
    /**
     * True when the last press went forward.
     */
    private boolean lastDirection;
    /**
     * Steps chosen by computeStep: 1 for presses 1 to 9 of a run, 10 for presses 10 to 19, and 100
     * from press 20 on.
     */
    private static final int[] stepSizes = {1, 10, 100};
    boolean menuOpen;

    public static GamePresenter getInstance(Context context) {
        if (instance == null) {
            instance = new GameCorePresenter();
        }
        return instance;
    }

    public static GameCorePresenter requireInstance() {
        Preconditions.checkState(instance != null, "Presenter not initialized");
        return instance;
    }

    private GameCorePresenter() {
    }

    @Override
    public void attachView(GameCoreLayout view) {
        super.attachView(view);
        // A saved mode of -1 comes back as null, meaning the menu was showing, so the menu is
        // restored without animation.
        GameMode mode = LevelManager.getInstance(view.getContext()).getCurrentMode();
        if (mode == null) {
            clearMode(false);
        } else {
            selectMode(mode, false);
        }
    }

    void refreshColor(boolean animated) {
        if (getView() != null) {
            // Both hues go to the options view so it can show the colour of each mode.
            LevelManager levelManager = LevelManager.getInstance(getView().getContext());
            getView().optionsView.setColor(levelManager.getHue(GameMode.LIGHT), levelManager.getHue(GameMode.DARK), animated);
        }
    }

    @Override
    public boolean isMenuOpen() {
        return menuOpen;
    }

    public void clearMode(boolean animated) {
        // Scenes are refreshed and the saved mode is cleared only when the layout accepts the
        // reveal; a false return leaves everything unchanged.
        if (getView() != null && getView().revealScenes(animated, MenuOpenedCallback.create(this))) {
            for (GameMode m : GameMode.values()) {
                ScenePresenterImpl.getPresenter(m.ordinal()).refreshView(true, animated);
            }
            LevelManager.getInstance(getView().getContext()).setCurrentMode(null);
        }
    }

    public void selectMode(GameMode mode, boolean animated) {
        // As in clearMode, nothing changes unless the layout accepts the switch; then the chosen
        // mode's scene is refreshed and saved as the current mode.
        if (getView() != null && getView().switchScene(mode, animated, MenuClosedCallback.create(this))) {
            ScenePresenterImpl.getPresenter(mode.ordinal()).refreshView(false, animated);
            LevelManager.getInstance(getView().getContext()).setCurrentMode(mode);
        }
    }

    @Override
    public void toggleMusic() {
        SoundManager.getInstance().toggleMusic();
    }

    @Override
    public void toggleSignIn() {
        if (getView() != null) {
            // Without Play Services, the store page of the Play Games package opens instead.
            // Otherwise the view's context is cast to GameActivity, so it must be one.
            if (PlayServicesHelper.getInstance().checkAvailability(getView().getContext()) == PlayServicesHelper.SUCCESS) {
                ((GameActivity) getView().getContext()).getProgressManager().toggleSignIn();
            } else {
                IntentUtils.openPlayStore(getView().getContext(), "com.google.android.play.games");
            }
        }
    }

    @Override
    public void showLeaderboards() {
        if (getView() != null) {
            // Same availability check and fallback as toggleSignIn.
            if (PlayServicesHelper.getInstance().checkAvailability(getView().getContext()) == PlayServicesHelper.SUCCESS) {
                ((GameActivity) getView().getContext()).getProgressManager().showLeaderboards();
            } else {
                IntentUtils.openPlayStore(getView().getContext(), "com.google.android.play.games");
            }
        }
    }

    @Override
    public void nextLevel(GameMode mode) {
        if (getView() != null) {
            LevelManager levelManager = LevelManager.getInstance(getView().getContext());
            // Nothing happens at the highest level reached. changeLevel also clamps the step to
            // between 0 and the highest level, so a large step stops there.
            if (levelManager.hasNextLevel(mode)) {
                levelManager.changeLevel(mode, computeStep(mode, true));
                ScenePresenterImpl.getPresenter(mode).loadLevelView(true, false);
            }
        }
    }

    @Override
    public void previousLevel(GameMode mode) {
        if (getView() != null) {
            LevelManager levelManager = LevelManager.getInstance(getView().getContext());
            // Nothing happens at level 0; a negative step that would go below 0 is clamped to 0 by
            // changeLevel.
            if (levelManager.hasPreviousLevel(mode)) {
                levelManager.changeLevel(mode, computeStep(mode, false));
                ScenePresenterImpl.getPresenter(mode).loadLevelView(true, false);
            }
        }
    }

    // Step grows with rapid repeated presses and snaps to round level numbers
    private int computeStep(GameMode mode, boolean forward) {
        int step;
        // Switching mode resets the run and takes the new direction as the last one, so the first
        // press in a new mode never counts as a turn.
        if (this.mode != mode) {
            pressCount = 0;
            lastPressTime = 0;
            lastDirection = forward;
            this.mode = mode;
        }

        long currentTime = System.currentTimeMillis();
        // A press within 1350 ms of the last one extends the run; a slower press starts the count
        // again at 1.
        if (currentTime - lastPressTime <= 1350) {
            pressCount++;
        } else {
            pressCount = 1;
        }
        lastPressTime = currentTime;
        // pressCount / 10 is integer division, so floor changes nothing; the index stops at 2,
        // which gives 1, 10 or 100.
        step = stepSizes[(int) Math.min(Math.floor(pressCount / 10), stepSizes.length - 1)];
        // Every tenth press is a round hit, which is also where the step grows from 1 to 10 and
        // from 10 to 100.
        boolean roundHit = pressCount % 10 == 0;
        boolean directionChanged = lastDirection != forward;
        if ((roundHit || directionChanged) && getView() != null) {
            int nextLevel = LevelManager.getInstance(getView().getContext()).getCurrentLevel(mode) + 1;
            if (!forward && (!directionChanged || roundHit)) {
                // Backward on a round hit: current 23 with step 10 gives nextLevel 24 and step (24
                // + 10) % 10 = 4. The step is returned as -4 and lands on 19, whose index plus one
                // is 20.
                step = (nextLevel + step) % step;
            } else {
                // Forward: current 23 with step 10 gives 10 - 4 = 6 and lands on 29, whose index
                // plus one is 30. A turn without a round hit also comes here, even when going
                // back; with step 1 the remainder is 0, so the step stays 1.
                step -= (nextLevel + step) % step;
            }
        }
        lastDirection = forward;
        // Backward steps are returned as negative numbers.
        return !lastDirection ? -step : step;
    }

}
