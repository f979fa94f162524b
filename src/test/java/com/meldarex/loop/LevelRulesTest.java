/*
 * Each test starts the app through UiDriver.start, then works on the LevelManager and
 * AppPreferences objects reached from that activity; it rests on getInstance handing back shared
 * state, because purchases set through AppPreferences change what LevelManager answers.
 * setCurrentLevel also raises the mode's highest level, and that bound limits both changeLevel and
 * the presenter's stepping, so the tests set a high level before a lower one when they need room
 * to move up. Every rule is checked once per GameMode, except the purchase gate, which applies to
 * DARK only.
 */
package com.meldarex.loop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppPreferences;
import unnamed.Board;
import unnamed.GameCorePresenter;
import unnamed.GameMode;
import unnamed.LevelManager;

/**
 * The level rules the game screen rests on: LevelManager's stored levels, purchase and ads, and
 * the step of GameCorePresenter's next and previous buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelRulesTest {

    @Test
    public void changeLevelStaysWithinZeroAndTheHighestWhichOnlyRises() {
        // The activity is needed only so LevelManager can be obtained; the loop repeats the same
        // bounds for every mode.
        LevelManager levels = LevelManager.getInstance(UiDriver.start());
        for (GameMode mode : GameMode.values()) {
            levels.setCurrentLevel(mode, 5);
            // From 5, a change of +10 would reach 15, but the result stops at the highest level
            // reached so far, 5.
            levels.changeLevel(mode, 10);
            assertEquals(5, levels.getCurrentLevel(mode));
            // A change of -10 from 5 would give -5, which is floored at 0.
            levels.changeLevel(mode, -10);
            assertEquals(0, levels.getCurrentLevel(mode));
            // Lowering the current level leaves the highest at 5, so the highest level never
            // falls.
            levels.setCurrentLevel(mode, 3);
            assertEquals(5, levels.getHighestLevel(mode));
        }
    }

    @Test
    public void darkLevelsFrom100NeedThePurchase() {
        GameActivity activity = UiDriver.start();
        LevelManager levels = LevelManager.getInstance(activity);
        levels.setCurrentLevel(GameMode.DARK, 99);
        // 99 is the last DARK level that can be played without the purchase; 100 is the first that
        // needs it.
        assertFalse(levels.needsPurchase(activity, GameMode.DARK));
        levels.setCurrentLevel(GameMode.DARK, 100);
        assertTrue(levels.needsPurchase(activity, GameMode.DARK));
        // The same level number in LIGHT needs no purchase, so the gate belongs to the mode.
        levels.setCurrentLevel(GameMode.LIGHT, 100);
        assertFalse(levels.needsPurchase(activity, GameMode.LIGHT));
        // Once the dark-mode purchase is stored, level 100 is open in DARK.
        AppPreferences.getInstance(activity).setDarkModePurchased(true);
        assertFalse(levels.needsPurchase(activity, GameMode.DARK));
    }

    @Test
    public void adsFallOnLevel10ThenEveryThirdLevelAndEveryFourthLaunch() {
        GameActivity activity = UiDriver.start();
        LevelManager levels = LevelManager.getInstance(activity);
        for (GameMode mode : GameMode.values()) {
            // Of levels 0 to 20, only 10 and every third level after it (13, 16, 19) show an ad,
            // in both modes alike.
            assertEquals(List.of(10, 13, 16, 19), levelsWithAds(activity, mode));
        }
        // levelsWithAds left the LIGHT level at 20, which is not an ad level, so the true answers
        // at calls four and eight come from a count of calls with the third argument true, not
        // from the level.
        boolean[] launches = new boolean[8];
        for (int i = 0; i < launches.length; i++) {
            launches[i] = levels.shouldShowAd(activity, GameMode.LIGHT, true);
        }
        assertArrayEquals(new boolean[]{false, false, false, true, false, false, false, true}, launches);

        // The dark-mode purchase alone clears every ad level in DARK.
        AppPreferences.getInstance(activity).setDarkModePurchased(true);
        assertEquals(List.of(), levelsWithAds(activity, GameMode.DARK));
        // The remove-ads purchase clears the ad levels in LIGHT as well.
        AppPreferences.getInstance(activity).setRemoveAdsPurchased(true);
        assertEquals(List.of(), levelsWithAds(activity, GameMode.LIGHT));
    }

    /**
     * Sets each level from 0 to 20 in turn and keeps those for which shouldShowAd, asked with
     * false, answers true; it leaves the mode at level 20 with its highest level at least 20.
     */
    private static List<Integer> levelsWithAds(GameActivity activity, GameMode mode) {
        LevelManager levels = LevelManager.getInstance(activity);
        List<Integer> withAds = new ArrayList<>();
        for (int level = 0; level <= 20; level++) {
            levels.setCurrentLevel(mode, level);
            if (levels.shouldShowAd(activity, mode, false)) {
                withAds.add(level);
            }
        }
        return withAds;
    }

    @Test
    public void aLevelPastTheBundledOnesLoadsAsTheSameBoardEachTime() {
        GameActivity activity = UiDriver.start();
        LevelManager levels = LevelManager.getInstance(activity);
        for (GameMode mode : GameMode.values()) {
            levels.setCurrentLevel(mode, 3);
            // Seeding again before every load makes the board depend only on the level: the load
            // of level 4 in between moves the generator on, yet level 3 still reads back the same.
            levels.seedRandom(mode);
            Board first = levels.loadBoard(activity, mode);
            levels.setCurrentLevel(mode, 4);
            levels.seedRandom(mode);
            levels.loadBoard(activity, mode);
            levels.setCurrentLevel(mode, 3);
            levels.seedRandom(mode);
            Board again = levels.loadBoard(activity, mode);
            // Boards are compared through their UiDriver.describe text.
            assertEquals(UiDriver.describe(first), UiDriver.describe(again));
        }
    }

    /**
     * GameCorePresenter.computeStep, through the buttons' presenter calls: a run of presses
     * within 1350 ms steps by 1, then 10 from the tenth press, snapping to round level numbers.
     */
    @Test
    public void stepSnapsBackwardOnTheTenthPressAndStartsOverAfterAPause() throws InterruptedException {
        GameActivity activity = UiDriver.start();
        // play opens the game screen, so GameCorePresenter has an instance for requireInstance to
        // return.
        UiDriver.play(activity);
        LevelManager levels = LevelManager.getInstance(activity);
        // Raising the highest level to 500 first keeps the upward steps later in the test from
        // being capped.
        levels.setCurrentLevel(GameMode.LIGHT, 500);
        levels.setCurrentLevel(GameMode.LIGHT, 123);
        GameCorePresenter presenter = GameCorePresenter.requireInstance();

        // Ten presses with no pause form one run: the first nine step down by one from 123 to 114,
        // and the tenth steps by 10 and snaps to 109.
        for (int press = 0; press < 10; press++) {
            presenter.previousLevel(GameMode.LIGHT);
        }
        assertEquals(109, levels.getCurrentLevel(GameMode.LIGHT)); // #124 down by ones to #115, then #110
        presenter.nextLevel(GameMode.LIGHT);
        assertEquals(119, levels.getCurrentLevel(GameMode.LIGHT)); // turning back keeps the step of 10: #120
        // Waiting longer than the run window ends the run, so the next press steps by one again:
        // 119 becomes 120.
        Thread.sleep(1400);
        presenter.nextLevel(GameMode.LIGHT);
        assertEquals(120, levels.getCurrentLevel(GameMode.LIGHT));
    }
}
