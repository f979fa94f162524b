package com.meldarex.loop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.meldarex.loop.ui.GameMenuLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Test
    public void startsOnTheMainMenuWithItsSixButtons() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        View content = activity.findViewById(android.R.id.content);
        assertTrue(((android.view.ViewGroup) content).getChildAt(0) instanceof GameMenuLayout);
        int[] buttons = {R.id.game_menu_play_button, R.id.game_menu_create_button, R.id.game_menu_global_button,
                R.id.game_menu_top_5_button, R.id.game_menu_my_levels_button, R.id.qrScanImageView};
        for (int id : buttons) {
            View button = activity.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertTrue(button.hasOnClickListeners());
        }
    }
}
