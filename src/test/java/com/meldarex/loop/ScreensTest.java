/*
 * Taps the main menu's create, QR and play paths on the views GameActivity inflates, then checks
 * the screen shown and the entitlements AppPreferences holds.
 */
package com.meldarex.loop;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meldarex.loop.ui.GameMenuLayout;
import com.meldarex.loop.ui.GameQrScanningLayout;
import com.meldarex.loop.ui.LevelBuilderSceneView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void createSignsInThenOpensTheLevelBuilder() {
        GameActivity activity = UiDriver.start();
        UiDriver.tap(activity.findViewById(R.id.game_menu_create_button));
        // Tapping create signs in before the builder opens, so the connected flag is already set
        // when the builder is on screen.
        assertTrue(AppPreferences.getInstance(activity).isApiConnected());
        assertTrue(UiDriver.screen(activity) instanceof LevelBuilderSceneView);
    }

    @Test
    public void qrOpensTheScanScreenAndBackOrCloseReturnsToTheMenu() {
        GameActivity activity = UiDriver.start();
        // The same round trip runs twice in one activity, so the menu must be fully restored after
        // the first return for the second QR tap to work.
        for (int button : new int[] {R.id.scanningViewBackButton, R.id.scanningViewCloseButton}) {
            UiDriver.tap(activity.findViewById(R.id.qrScanImageView));
            assertTrue(UiDriver.screen(activity) instanceof GameQrScanningLayout);
            UiDriver.tap(activity.findViewById(button));
            assertTrue(UiDriver.screen(activity) instanceof GameMenuLayout);
        }
    }

    @Test
    public void noAdsAnsweredUnpaidLeavesBothEntitlementsOff() {
        GameActivity activity = UiDriver.start();
        UiDriver.tap(activity.findViewById(R.id.game_menu_play_button));
        // The options view is clicked directly, and settle runs the work still pending, so the
        // purchase answer has been handled before the flags are read.
        activity.findViewById(R.id.game_options_no_ads).performClick();
        UiDriver.settle();
        // Neither flag is set by the click alone.
        assertFalse(AppPreferences.getInstance(activity).isRemoveAdsPurchased());
        assertFalse(AppPreferences.getInstance(activity).isDarkModePurchased());
    }
}
