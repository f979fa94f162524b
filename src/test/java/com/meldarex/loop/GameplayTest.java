/*
 * Drives each feature from a freshly started activity through UiDriver: it taps views, then checks
 * presenters, LevelManager, saved preferences, drawn pixels and started intents. Level state is
 * saved in the preferences file that levelPrefs reads, so a test that needs a mode or level writes
 * it there with commit, which writes at once, before start. Two tests render with native graphics
 * so that real pixels and canvas state can be read.
 */
package com.meldarex.loop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;

import com.amazon.device.iap.PurchasingService;
import com.meldarex.loop.data.parser.LevelData;
import com.meldarex.loop.ui.GameCoreLayout;
import com.meldarex.loop.ui.GameSceneView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.EnumSet;

import unnamed.AppPreferences;
import unnamed.DarkModeEntitlement;
import unnamed.Direction;
import unnamed.GameCorePresenter;
import unnamed.GameMode;
import unnamed.LevelManager;
import unnamed.ScenePresenterImpl;
import unnamed.Games;

/**
 * The game's jobs, each driven from the main menu's Play button as a player drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameplayTest {

    @Test
    public void lightBoardTurnsTileByTileAndItsSolutionLeadsToTheNextLevel() {
        GameActivity activity = UiDriver.start();
        GameSceneView scene = UiDriver.play(activity).lightSceneView;
        ScenePresenterImpl light = ScenePresenterImpl.getPresenter(GameMode.LIGHT);
        // Directions advance one ordinal per tap and wrap after four: from ordinal 3, taps give 0,
        // 1, 2, 3, so the board is back as it was before the solve.
        int start = light.getCellDirection(0, 0).ordinal();
        for (int turn = 1; turn <= 4; turn++) {
            UiDriver.tapTile(scene, 0, 0);
            assertEquals((start + turn) % 4, light.getCellDirection(0, 0).ordinal());
        }

        UiDriver.solve(scene, LevelData.loadFromResources(activity, R.raw.levels_light).get("0"));

        // After the solve the label still reads #1, while the saved current and highest levels
        // have moved on to index 1.
        assertEquals("#1", UiDriver.field(scene, "levelLabel"));
        LevelManager levels = LevelManager.getInstance(activity);
        assertEquals(1, levels.getCurrentLevel(GameMode.LIGHT));
        assertEquals(1, UiDriver.levelPrefs().getInt("current_level", 0));
        assertEquals(1, UiDriver.levelPrefs().getInt("highest_level", 0));
        // The first tap after a solve moves to the next level instead of turning a tile, as the
        // level number and tile (0, 0) show.
        UiDriver.tapTile(scene, 0, 0);
        assertEquals(2, light.getLevelNumber());
        assertEquals(EnumSet.of(Direction.BOTTOM), light.getCellSides(0, 0)); // level 1's first tile
        assertFalse(UiDriver.<Boolean>field(scene, "levelShown"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLightTileWithOneEndIsDrawnWithThatEndOnly() {
        GameActivity activity = UiDriver.start();
        GameSceneView scene = UiDriver.play(activity).lightSceneView;
        Bitmap frame = Bitmap.createBitmap(scene.getWidth(), scene.getHeight(), Bitmap.Config.ARGB_8888);
        scene.draw(new Canvas(frame));

        // Level 0's tile (2, 0) has its one end at the bottom.
        int size = UiDriver.field(scene, "tileSize");
        // The tile's left edge is two tile widths past the grid offset: with size 100 and offset
        // 40 it is at 240, and the checks read (290, top + 98), (241, top + 50) and (338, top +
        // 50).
        int left = (int) (float) UiDriver.<Float>field(scene, "gridOffsetX") + 2 * size;
        int top = (int) (float) UiDriver.<Float>field(scene, "gridOffsetY");
        // Pixel (1, 1) is taken as the background colour, outside the grid.
        int background = frame.getPixel(1, 1);
        assertNotEquals(background, frame.getPixel(left + size / 2, top + size - 2));
        assertEquals(background, frame.getPixel(left + 1, top + size / 2));
        assertEquals(background, frame.getPixel(left + size - 2, top + size / 2));
    }

    @Test
    public void darkBoardIsSolvedWhenNoTwoEndsClash() {
        // The dark keys and the mode are saved before start, so the game opens on the dark board
        // at index 0.
        UiDriver.levelPrefs().edit().putInt("current_mode", GameMode.DARK.ordinal()).commit();
        GameActivity activity = UiDriver.start();
        GameSceneView scene = UiDriver.play(activity).darkSceneView;
        ScenePresenterImpl dark = ScenePresenterImpl.getPresenter(GameMode.DARK);
        assertEquals(1, dark.getLevelNumber());

        UiDriver.solve(scene, LevelData.loadFromResources(activity, R.raw.levels_dark).get("0"));

        assertEquals("#1", UiDriver.field(scene, "levelLabel"));
        // Dark progress uses its own keys with the _dark suffix, and light progress is left
        // untouched.
        assertEquals(1, UiDriver.levelPrefs().getInt("current_level_dark", 0));
        assertEquals(1, UiDriver.levelPrefs().getInt("highest_level_dark", 0));
        UiDriver.tapTile(scene, 0, 0);
        assertEquals(2, dark.getLevelNumber());
        assertEquals(4, dark.getRows());
    }

    @Test
    public void darkLevel100StaysLockedUntilTheStoreReportsThePurchase() {
        // Index 100 is level 101, which the scene shows as locked behind the dark-mode purchase.
        UiDriver.levelPrefs().edit().putInt("current_mode", GameMode.DARK.ordinal()).putInt("current_level_dark", 100).commit();
        GameActivity activity = UiDriver.start();
        GameSceneView scene = UiDriver.play(activity).darkSceneView;
        assertTrue(UiDriver.<Boolean>field(scene, "showingDarkModeUnlock"));
        assertEquals("\u221e", UiDriver.field(scene, "darkModePrice"));

        // Tapping the price only starts a purchase, and the lock stays until the store reports
        // one.
        UiDriver.tap(scene, UiDriver.field(scene, "darkPriceBounds"));
        assertTrue(UiDriver.<Boolean>field(scene, "showingDarkModeUnlock"));

        PurchasingService.setPurchasedForTest(DarkModeEntitlement.DarkMode.getSku());
        // Resuming asks the store for purchase updates again; the reported receipt saves the
        // purchase and reloads the dark scene at level 101.
        UiDriver.pauseAndResume();
        assertFalse(UiDriver.<Boolean>field(scene, "showingDarkModeUnlock"));
        assertEquals(101, ScenePresenterImpl.getPresenter(GameMode.DARK).getLevelNumber());
    }

    @Test
    public void modeMenuStepsLevelsFasterOnRapidPressesAndSelectsTheTappedScene() {
        // The highest dark index is 250, so stepping forward stops there, at #251.
        UiDriver.levelPrefs().edit().putInt("highest_level_dark", 250).commit();
        GameActivity activity = UiDriver.start();
        GameCoreLayout core = UiDriver.play(activity);
        UiDriver.tapBottomButton(core.lightSceneView);
        assertTrue(GameCorePresenter.requireInstance().isMenuOpen());
        assertEquals(View.VISIBLE, core.darkSceneView.getVisibility());
        float optionsTop = core.optionsView.getTranslationY();
        assertTrue(optionsTop > 0 && optionsTop + core.optionsView.getHeight() < core.getHeight());

        LevelManager levels = LevelManager.getInstance(activity);
        int[] reached = new int[21];
        for (int press = 0; press < reached.length; press++) {
            // Rapid presses make the step grow; the press after 199 would pass the highest index
            // and is held at 250.
            UiDriver.tapQuickly(core.darkSceneView, core.darkSceneView.nextButtonBounds);
            reached[press] = levels.getCurrentLevel(GameMode.DARK);
        }
        // Shown one-based: #2 .. #10, then #20 .. #110 by tens, #200, and the highest, #251.
        assertArrayEquals(new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 19, 29, 39, 49, 59, 69, 79, 89, 99, 109, 199, 250}, reached);
        for (int press = 0; press < 5; press++) {
            // Five rapid presses back from 250 reach index 0, which holds as the lower end.
            UiDriver.tapQuickly(core.darkSceneView, core.darkSceneView.previousButtonBounds);
        }
        assertEquals(0, levels.getCurrentLevel(GameMode.DARK));

        // Tapping the dark scene while the menu is open selects dark mode, closes the menu and
        // hides the light scene.
        UiDriver.tap(core, UiDriver.field(core, "darkBounds"));
        assertEquals(GameMode.DARK, levels.getCurrentMode());
        assertFalse(GameCorePresenter.requireInstance().isMenuOpen());
        assertEquals(View.INVISIBLE, core.lightSceneView.getVisibility());
    }

    @Test
    public void optionsBarSetsSoundSignsInOpensLeaderboardsAndAsksForNoAds() {
        GameActivity activity = UiDriver.start();
        GameCoreLayout core = UiDriver.play(activity);
        UiDriver.tapBottomButton(core.lightSceneView);
        AppPreferences preferences = AppPreferences.getInstance(activity);

        ImageView sound = activity.findViewById(R.id.game_options_sound);
        ImageView soundCircle = activity.findViewById(R.id.game_options_sound_bg);
        int[] icons = {R.drawable.action_nosound_music, R.drawable.abc_action_bar_item_background_material,
                R.drawable.abc_ab_share_pack_mtrl_alpha, R.drawable.abc_ab_share_pack_mtrl_alpha};
        int[] circles = {R.drawable.circle_filled, R.drawable.circle_filled, R.drawable.circle_outline, R.drawable.circle_filled};
        for (int setting = 1; setting <= 4; setting++) {
            UiDriver.tap(sound);
            // Each tap advances the saved setting one step and wraps after four: 1, 2, 3, then 0.
            assertEquals(setting % 4, preferences.getSoundSettings());
            assertEquals(icons[setting - 1], shadowOf(sound.getDrawable()).getCreatedFromResId());
            assertEquals(circles[setting - 1], shadowOf(soundCircle.getDrawable()).getCreatedFromResId());
        }

        ImageView play = activity.findViewById(R.id.game_options_play);
        ImageView playCircle = activity.findViewById(R.id.game_options_play_bg);
        UiDriver.tap(play);
        // The play button toggles sign-in, and its circle turns filled when signed in and outline
        // when signed out.
        assertTrue(activity.getProgressManager().isSignedIn());
        assertEquals(R.drawable.circle_filled, shadowOf(playCircle.getDrawable()).getCreatedFromResId());

        UiDriver.tap(activity.findViewById(R.id.game_options_leaderboard));
        assertEquals(Games.ACTION_SHOW_LEADERBOARDS, shadowOf(activity).getNextStartedActivity().getAction());

        UiDriver.tap(play);
        assertFalse(activity.getProgressManager().isSignedIn());
        assertEquals(R.drawable.circle_outline, shadowOf(playCircle.getDrawable()).getCreatedFromResId());

        // No purchase is reported, so the preference stays false and the no-ads button stays
        // visible.
        UiDriver.tap(activity.findViewById(R.id.game_options_no_ads));
        assertFalse(preferences.isRemoveAdsPurchased());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.game_options_no_ads).getVisibility());
    }

    @Test
    public void screenshotOfTheSolvedBoardIsSharedThroughTheFileProvider() {
        GameActivity activity = UiDriver.start();
        GameSceneView scene = UiDriver.play(activity).lightSceneView;
        UiDriver.solve(scene, LevelData.loadFromResources(activity, R.raw.levels_light).get("0"));

        // After a solve the bottom button shares instead of opening the menu.
        UiDriver.tapBottomButton(scene);

        File image = new File(activity.getCacheDir(), "images/image.png");
        assertTrue(image.length() > 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // getUriForFile only resolves for an authority that a provider declares, so the sent
        // stream must carry that provider's URI for the cached image.
        Uri uri = FileProvider.getUriForFile(activity, "com.meldarex.loop.fileprovider", image);
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * A rule: the solved tutorial level's text leaves the canvas as draw() found it, so the
     * screenshot's level label and watermark, drawn after it, land in place.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawingASolvedTutorialLevelLeavesTheCanvasAsItFoundIt() {
        GameActivity activity = UiDriver.start();
        GameSceneView scene = UiDriver.play(activity).lightSceneView;
        UiDriver.solve(scene, LevelData.loadFromResources(activity, R.raw.levels_light).get("0"));
        Canvas canvas = new Canvas(Bitmap.createBitmap(scene.getWidth(), scene.getHeight(), Bitmap.Config.ARGB_8888));
        scene.draw(canvas);
        // A new canvas starts at save count 1, so every save made by draw was restored, and the
        // identity matrix shows no translate or scale was left behind.
        assertEquals(1, canvas.getSaveCount());
        assertTrue(canvas.getMatrix().isIdentity());
    }
}
