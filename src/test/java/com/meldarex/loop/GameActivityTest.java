/*
 * Starts the activity under Robolectric and checks the main menu, then the first Play tap,
 * comparing the light presenter with the bundled level data.
 */
package com.meldarex.loop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.Gson;
import com.meldarex.loop.data.parser.Level;
import com.meldarex.loop.data.parser.LevelData;
import com.meldarex.loop.ui.GameCoreLayout;
import com.meldarex.loop.ui.GameMenuLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import unnamed.Direction;
import unnamed.GameMode;
import unnamed.LevelManager;
import unnamed.ScenePresenterImpl;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Test
    public void startsOnTheMainMenuWithItsSixButtons() {
        GameActivity activity = UiDriver.start();
        assertTrue(UiDriver.screen(activity) instanceof GameMenuLayout);
        // The QR scan image counts as a button here: all six must be visible and have a click
        // listener.
        int[] buttons = {R.id.game_menu_play_button, R.id.game_menu_create_button, R.id.game_menu_global_button,
                R.id.game_menu_top_5_button, R.id.game_menu_my_levels_button, R.id.qrScanImageView};
        for (int id : buttons) {
            View button = activity.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertTrue(button.hasOnClickListeners());
        }
    }

    @Test
    public void playShowsTheCurrentLightLevel() {
        GameActivity activity = UiDriver.start();
        UiDriver.tap(activity.findViewById(R.id.game_menu_play_button));

        assertTrue(UiDriver.screen(activity) instanceof GameCoreLayout);
        // LevelManager counts from zero and the presenter's number from one: current 0 is level 1,
        // read from the bundle under key "0".
        int current = LevelManager.getInstance(activity).getCurrentLevel(GameMode.LIGHT);
        Map<String, Level> bundled = LevelData.loadFromResources(activity, R.raw.levels_light);
        Level level = bundled.get(String.valueOf(current));
        ScenePresenterImpl light = ScenePresenterImpl.getPresenter(GameMode.LIGHT);
        assertEquals(current + 1, light.getLevelNumber());
        assertEquals(level.width, light.getRows());
        assertEquals(level.height, light.getColumns());
        for (int x = 0; x < level.width; x++) {
            for (int y = 0; y < level.height; y++) {
                // tiles is indexed row first, as tiles[y][x], and each cell lists one value per
                // Direction by ordinal; a positive value means that side has an end.
                List<Integer> sides = level.tiles.get(y).get(x);
                for (Direction d : Direction.values()) {
                    assertEquals(sides.get(d.ordinal()) > 0, light.getCellSides(x, y).contains(d));
                }
            }
        }
    }
}
