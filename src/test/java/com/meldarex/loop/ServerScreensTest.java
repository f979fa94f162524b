/*
 * Drives each server-backed screen under Robolectric with native graphics. GameServer starts
 * before every test and stops after it, and levels are put on it through UiDriver.submitLevel. The
 * tests tap either inflated views or rectangles that the custom views draw, and read the views'
 * private fields through UiDriver.field, so those field names bind the tests to the views. Most
 * replies arrive asynchronously, so each check waits through UiDriver.await before it asserts. The
 * builder helpers compute taps from the builder's own layout fields, so they keep working at any
 * screen size. Some tests stop the server part way through to reach the offline paths and the
 * cached top-5 list.
 */
package com.meldarex.loop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.amazon.device.iap.PurchasingService;
import com.google.android.gms.games.Player;
import com.google.gson.Gson;
import com.meldarex.loop.data.parser.Level;
import com.meldarex.loop.server.GameServer;
import com.meldarex.loop.ui.GameGlobalLevelPreviewSceneView;
import com.meldarex.loop.ui.GameGlobalLevelSceneView;
import com.meldarex.loop.ui.GameMenuLayout;
import com.meldarex.loop.ui.GameQrScanningLayout;
import com.meldarex.loop.ui.LevelBuilderSceneView;
import com.meldarex.loop.ui.MyLevelPreviewView;
import com.meldarex.loop.ui.MyLevelsLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.AppPreferences;
import unnamed.ArcRenderer;
import unnamed.BarcodeBitmapBuilder;
import unnamed.BarcodeImageType;
import unnamed.Board;
import unnamed.FourArcRing;
import unnamed.LevelRecord;
import unnamed.LikeGlobalLevelTask;
import unnamed.NextGlobalLevelTask;
import unnamed.NoAdsEntitlement;
import unnamed.OvalAndStem;
import unnamed.SoundManager;
import unnamed.Tile;
import unnamed.TwoArcs;
import unnamed.VerticalLine;
import unnamed.Games;

/**
 * The server-backed screens, each job driven from its main-menu button with the stand-in server
 * and the sign-in stand-in running. The tests of global levels, top 5, my levels (with its play and
 * share) and QR first check the screen GameActivity opened and how it configured it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerScreensTest {

    @Before
    public void setUp() throws Exception {
        // Tests that need to be offline stop the server themselves; others start it again or ask
        // it for its running instance.
        GameServer.start();
    }

    @After
    public void tearDown() {
        // Runs even when a test has already stopped the server, so no server outlives its test.
        GameServer.stop();
    }

    @Test
    public void builderPlacesTurnsShiftsAndClearsTiles() {
        GameActivity activity = UiDriver.start();
        LevelBuilderSceneView builder = openBuilder(activity);
        tapPalette(builder, 1); // LINE
        // The first tap places the selected shape and the second turns it a quarter, to 90.
        tapCell(builder, 3, 3);
        tapCell(builder, 3, 3);
        assertCell(builder, 3, 3, Tile.TileShape.LINE, 90);

        // The arrows shift the whole drawing one cell at a time: left then up moves (3,3) to (2,2)
        // and leaves (3,3) empty.
        tapArrow(builder, "arrowLeft");
        tapArrow(builder, "arrowUp");
        assertCell(builder, 2, 2, Tile.TileShape.LINE, 90);
        assertCell(builder, 3, 3, Tile.TileShape.EMPTY, 0);
        // Two more lefts take the tile from column 2 to column 0.
        tapArrow(builder, "arrowLeft");
        tapArrow(builder, "arrowLeft");
        // The current animator is kept so a new shake can be told apart from an old one.
        Object shake = UiDriver.field(builder, "shiftAnimator");
        tapArrow(builder, "arrowLeft"); // would push the tile off the grid
        // The refused shift only shakes the grid: the tile stays at column 0.
        assertShook(builder, shake);
        assertCell(builder, 0, 2, Tile.TileShape.LINE, 90);
        // Drawn on every frame, each arrow's path holds one triangle.
        assertFalse(new PathMeasure(UiDriver.field(UiDriver.field(builder, "arrowLeft"), "arrowPath"), false).nextContour());

        // With the clear-cell tool chosen, the next cell tap empties that cell instead of placing.
        tapButton(builder, CLEAR_CELL);
        tapCell(builder, 0, 2);
        assertCell(builder, 0, 2, Tile.TileShape.EMPTY, 0);

        tapPalette(builder, 0); // SINGLE
        tapCell(builder, 5, 5);
        // Clear-all first asks for confirmation, and "no" leaves the board as it was.
        tapButton(builder, CLEAR_ALL);
        UiDriver.tapDrawn(builder, "noButtonRect");
        assertCell(builder, 5, 5, Tile.TileShape.SINGLE, 0);
        // Confirming with "yes" empties every cell.
        tapButton(builder, CLEAR_ALL);
        UiDriver.tapDrawn(builder, "yesButtonRect");
        assertCell(builder, 5, 5, Tile.TileShape.EMPTY, 0);

        tapButton(builder, HOME);
        assertTrue(UiDriver.screen(activity) instanceof GameMenuLayout);
    }

    @Test
    public void builderSendsOnlyASolvedBoardAndSharesItsQrCode() {
        GameActivity activity = UiDriver.start();
        LevelBuilderSceneView builder = openBuilder(activity);
        // The builder signs in when it opens; a save is only sent once a user id other than -1 is
        // stored.
        UiDriver.await(() -> AppPreferences.getInstance(activity).getUserId() != -1); // logged in
        Object shake = UiDriver.field(builder, "shiftAnimator");
        // Saving an empty board is refused with a shake.
        tapButton(builder, SAVE); // an empty board
        // The returned animator becomes the one the next refusal must differ from.
        shake = assertShookUnsent(builder, shake);

        // placeFacingEnds leaves (3,3) at 90 and (4,3) at 270.
        placeFacingEnds(builder);
        tapCell(builder, 4, 3); // turned up, away from its neighbour's end
        tapButton(builder, SAVE);
        assertShookUnsent(builder, shake);
        // Three more quarter turns complete a full circle from the refused position, so the ends
        // face again and the board is solved.
        for (int i = 0; i < 3; i++) {
            tapCell(builder, 4, 3); // facing again
        }
        tapButton(builder, SAVE);
        // The save is sent asynchronously; saveInProgress turns false once the reply is handled.
        UiDriver.await(() -> !UiDriver.<Boolean>field(builder, "saveInProgress"));
        assertEquals(activity.getString(R.string.level_builder_level_saved), UiDriver.field(builder, "statusText"));
        // The id the server gave the level, which the shared code must carry.
        int levelId = UiDriver.field(builder, "savedLevelId");
        // Share mode draws the level light on dark: the single end's ring (its thin line) is light.
        Bitmap frame = Bitmap.createBitmap(builder.getWidth(), builder.getHeight(), Bitmap.Config.ARGB_8888);
        // The whole view is drawn into a bitmap so single pixels can be read.
        builder.draw(new Canvas(frame));
        Object end = UiDriver.<List<Object>>field(builder, "levelNodes").get(0);
        Rect cell = UiDriver.field(end, "rect");
        // Worked numbers: with a tileSize of 100, ring is 25 and the pixel read is at (left + 25,
        // top + 50), a quarter in from the left at mid-height.
        int ring = UiDriver.<Integer>field(end, "tileSize") / 4;
        assertEquals(UiDriver.<Integer>field(builder, "lightColor").intValue(), frame.getPixel(cell.left + ring, cell.top + 2 * ring));

        // Tapping the screenshot icon shares an image whose code UiDriver.sharedLevelId reads back
        // as the saved level's id.
        UiDriver.tapDrawn(builder, "screenshotIcon");
        assertEquals(levelId, UiDriver.sharedLevelId(activity));
    }

    /** A rule: a save after a shift stores the level as the grid shows it. */
    @Test
    public void builderSavesTheLevelAsShownAfterAShift() {
        LevelBuilderSceneView builder = openBuilder(UiDriver.start());
        tapArrow(builder, "arrowUp"); // the top row wraps to the bottom
        tapPalette(builder, 0); // SINGLE
        // The wrapped row puts this cell at row 7, the bottom row, holding the tile whose end
        // points up.
        tapCell(builder, 3, 7); // its end up
        // Placing the tile and then turning it twice gives 180, an end pointing down toward its
        // neighbour at row 7.
        for (int i = 0; i < 3; i++) {
            tapCell(builder, 3, 6); // placed, then turned down
        }
        tapButton(builder, SAVE);
        Level saved = UiDriver.field(builder, "levelData");
        // The written tiles hold two entries of one tile each, matching the one-column, two-row
        // span of (3,6) and (3,7) where the grid shows them after the shift.
        assertEquals("[[[1,0,0,0,2,0]],[[1,0,0,0,0,0]]]", new Gson().toJson(saved.tiles));
    }

    @Test
    public void globalLevelIsSolvedLikedSharedReportedAndTheNextOneLoads() throws Exception {
        // Both levels come from another maker, and the global screen serves them in the order they
        // were submitted.
        int first = Integer.parseInt(UiDriver.submitLevel("maker_id", UiDriver.madeLevel("2")));
        int second = Integer.parseInt(UiDriver.submitLevel("maker_id", UiDriver.madeLevel("1")));
        GameActivity activity = UiDriver.start();
        UiDriver.tap(activity.findViewById(R.id.game_menu_global_button));

        GameGlobalLevelSceneView global = (GameGlobalLevelSceneView) UiDriver.screen(activity);
        // The global screen opens with no level number and with reporting on, and not in
        // standalone, network or reload mode.
        assertFalse(global.showLevelNumber);
        assertTrue(global.reportEnabled);
        assertFalse(global.standaloneMode || global.fromNetwork || global.needsReload);
        // loading stays true until the level's board is built, so currentLevel alone is not enough
        // to wait on.
        UiDriver.await(() -> global.currentLevel != null && !UiDriver.<Boolean>field(global, "loading"));
        assertEquals(first, global.currentLevel.getLevelId());
        assertFalse(global.isLevelSolved());

        // Solving opens the solved menu.
        UiDriver.solve(global);
        assertTrue(UiDriver.<Boolean>field(global, "menuOpen"));
        UiDriver.tapDrawn(global, "likeIcon");
        assertEquals(1, global.currentLevel.getIsLiked());
        // nextGlobalReply asks the server afresh for this user, so a reply marked liked shows the
        // like was stored on the server and not only on the local record.
        assertEquals(1, new Gson().fromJson(nextGlobalReply(activity).get(0).toString(), LevelRecord.class).getIsLiked());
        UiDriver.tapDrawn(global, "menuBounds"); // the screenshot button
        assertEquals(first, UiDriver.sharedLevelId(activity));

        // In the solved state this tap reports the level solved, and the server then serves the
        // second level.
        UiDriver.tap(global, 1, global.getHeight() / 2); // reports it solved: the server moves on
        UiDriver.await(() -> global.currentLevel.getLevelId() == second && !UiDriver.<Boolean>field(global, "loading"));
        assertFalse(global.isLevelSolved());

        // The report icon opens a confirmation, and its button sends the report; the toast
        // confirms it arrived.
        UiDriver.tapDrawn(global, "reportIcon");
        UiDriver.tapDrawn(global, "reportButtonRect");
        UiDriver.await(() -> "Reported Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // No reply shows reports: the stand-in's own record of them.
        Object stored = UiDriver.<Map<Integer, Object>>field(UiDriver.field(GameServer.start(), "store"), "levels").get(second);
        // GameServer.start hands back the running server, whose store records exactly one reporter
        // for the second level: the signed-in user.
        assertEquals(Set.of(AppPreferences.getInstance(activity).getUserId()), UiDriver.field(stored, "reportedBy"));

        UiDriver.tapDrawn(global, "menuBounds"); // the level-select bar
        int soundMode = SoundManager.getInstance().getSoundMode();
        UiDriver.tapDrawn(global, "soundIcon");
        // The sound icon advances the sound mode by one.
        assertEquals(soundMode + 1, SoundManager.getInstance().getSoundMode());
        // The no-ads SKU is marked purchased first, so tapping the no-ads icon records the
        // entitlement in AppPreferences.
        PurchasingService.setPurchasedForTest(NoAdsEntitlement.NOADS.getSku());
        UiDriver.tapDrawn(global, "shareCircleIcon"); // no ads
        assertTrue(AppPreferences.getInstance(activity).isRemoveAdsPurchased());
        UiDriver.tapDrawn(global, "homeIcon");
        assertTrue(UiDriver.screen(activity) instanceof GameMenuLayout);
    }

    @Test
    public void globalLevelsPlayToTheLastOneWhoseCreatorHasNoImage() {
        int levelId = Integer.parseInt(UiDriver.submitLevel("maker_id", UiDriver.madeLevel("2")));
        // startSignedIn signs in before the screen opens, so the creator's player record can be
        // looked up.
        GameActivity activity = UiDriver.startSignedIn();
        // A known player with a null image still supplies the creator name shown.
        Games.addKnownPlayer(new Player("maker_id", "Maker", null)); // a creator without an image
        UiDriver.tap(activity.findViewById(R.id.game_menu_global_button));
        GameGlobalLevelSceneView global = (GameGlobalLevelSceneView) UiDriver.screen(activity);
        UiDriver.await(() -> global.currentLevel != null && !UiDriver.<Boolean>field(global, "loading"));
        assertEquals(levelId, global.currentLevel.getLevelId());
        assertEquals("Maker", UiDriver.field(global, "creatorName"));

        UiDriver.solve(global);
        // With the only level solved and reported, the server has no next level: a toast shows and
        // the menu returns.
        UiDriver.tap(global, 1, global.getHeight() / 2); // reports it solved: none is left
        awaitToast(activity.getString(R.string.no_levels_available));
        assertTrue(UiDriver.screen(activity) instanceof GameMenuLayout);
    }

    @Test
    public void topFiveIsKeptForTheDayAndPlaysInOrderToTheCompletionScreen() throws Exception {
        int[] ids = new int[5];
        for (int i = 0; i < 5; i++) {
            // The five levels are built from madeLevel "0", "1", "2", "0", "1", with i passed as
            // the third constructor argument.
            Level level = UiDriver.madeLevel(String.valueOf(i % 3));
            ids[i] = Integer.parseInt(UiDriver.submitLevel("maker_id", new Level(level.width, level.height, i, level.tiles)));
        }
        GameActivity activity = UiDriver.start();
        // openTopFive waits for ids[0], so the list is served in submission order.
        GameGlobalLevelSceneView top5 = openTopFive(activity, ids[0]);
        assertTrue(top5.showLevelNumber);
        assertTrue(top5.reportEnabled);
        assertFalse(top5.standaloneMode || top5.fromNetwork || top5.needsReload);
        // Opening the top five stores today's date, which is what lets the list be reused later
        // the same day.
        assertTrue(AppPreferences.getInstance(activity).isTop5DateToday());

        // The level-select bar's next and previous icons walk the list: forward to ids[2] and back
        // to ids[0].
        UiDriver.tapDrawn(top5, "menuBounds");
        UiDriver.tapDrawn(top5, "nextIcon");
        awaitLevel(top5, ids[1]);
        UiDriver.tapDrawn(top5, "nextIcon");
        awaitLevel(top5, ids[2]);
        UiDriver.tapDrawn(top5, "prevIcon");
        awaitLevel(top5, ids[1]);
        UiDriver.tapDrawn(top5, "prevIcon");
        awaitLevel(top5, ids[0]);
        UiDriver.tapDrawn(top5, "homeIcon");

        GameServer.stop(); // the day's levels come from AppPreferences now
        top5 = openTopFive(activity, ids[0]);
        // The server comes back once the cached list is shown, so the solve reports that follow
        // can reach it.
        GameServer.start();
        // Each level is solved and reported in turn, and each must arrive unsolved in list order.
        for (int i = 0; i < 5; i++) {
            awaitLevel(top5, ids[i]);
            UiDriver.solve(top5);
            UiDriver.tap(top5, 1, top5.getHeight() / 2);
        }
        // top5 was reassigned, so this final copy is the one the lambda can capture.
        GameGlobalLevelSceneView finished = top5;
        UiDriver.await(() -> UiDriver.<Boolean>field(finished, "levelsFinished"));
        // Any tap on the completion screen returns to the menu.
        UiDriver.tap(top5);
        assertTrue(UiDriver.screen(activity) instanceof GameMenuLayout);
    }

    @Test
    public void topFiveShowsTheLevelsThePlayerLiked() {
        int levelId = Integer.parseInt(UiDriver.submitLevel("maker_id", UiDriver.madeLevel("1")));
        GameActivity activity = UiDriver.startSignedIn();
        List<String> replies = new java.util.ArrayList<>();
        // The like is sent directly through the task; the override keeps the reply so the test can
        // wait for it.
        new LikeGlobalLevelTask(activity, AppPreferences.getInstance(activity).getUserId(), levelId) {
            @Override
            public void onTaskCompleted(String result) {
                replies.add(result);
            }
        }.execute();
        UiDriver.await(() -> !replies.isEmpty());
        // Opening the top five afterwards shows the same level marked liked for this player.
        assertEquals(1, openTopFive(activity, levelId).currentLevel.getIsLiked());
    }

    @Test
    public void myLevelIsSelectedPlayedAndShared() {
        // Both levels are submitted under "local_player", the player that startSignedIn signs in,
        // so they appear in that player's list.
        int levelId = Integer.parseInt(UiDriver.submitLevel("local_player", UiDriver.madeLevel("1")));
        int otherId = Integer.parseInt(UiDriver.submitLevel("local_player", UiDriver.madeLevel("2")));
        // Signed in before: on the first sign-in the list is asked for before the login reply
        // brings the user id.
        GameActivity activity = UiDriver.startSignedIn();
        UiDriver.tap(activity.findViewById(R.id.game_menu_my_levels_button));
        MyLevelPreviewView preview = firstPreview(activity);
        assertEquals(levelId, preview.levelRecord.getLevelId());
        // Tapping a preview selects it, and selectedLevelIndex records its position.
        UiDriver.tap(preview);
        assertEquals(0, MyLevelsLayout.selectedLevelIndex);
        UiDriver.tapDrawn(firstPreview(activity), "likeIcon");
        assertEquals(1, firstPreview(activity).levelRecord.getIsLiked());

        // Play opens the level in standalone mode, scrambled, and waits for input.
        UiDriver.tapDrawn(firstPreview(activity), "playIcon");
        GameGlobalLevelSceneView play = (GameGlobalLevelSceneView) UiDriver.screen(activity);
        assertTrue(play.standaloneMode);
        assertFalse(play.needsReload || play.fromNetwork || play.showLevelNumber);
        UiDriver.await(() -> UiDriver.<Boolean>field(play, "inputEnabled"));
        assertEquals(levelId, play.currentLevel.getLevelId());
        assertFalse(play.isLevelSolved());
        UiDriver.tapDrawn(play, "menuBounds");
        UiDriver.tapDrawn(play, "homeIcon"); // back to my levels, the preview still selected

        // The second level fills position 1 of the grid.
        MyLevelPreviewView other = preview(activity, 1);
        assertEquals(otherId, other.levelRecord.getLevelId());
        UiDriver.tap(other);
        // Share opens the level already solved, and the solved menu opens on its own.
        UiDriver.tapDrawn(preview(activity, 1), "shareIcon");
        GameGlobalLevelSceneView shown = (GameGlobalLevelSceneView) UiDriver.screen(activity);
        assertTrue(shown.standaloneMode);
        assertTrue(shown.isLevelSolved());
        UiDriver.await(() -> UiDriver.<Boolean>field(shown, "menuOpen"));
        UiDriver.tapDrawn(shown, "menuBounds"); // the solved menu's photo button
        assertEquals(otherId, UiDriver.sharedLevelId(activity));
        UiDriver.tap(shown, 1, shown.getHeight() / 2); // any other tap of the solved menu
        // Leaving the solved menu returns to my levels instead of the main menu.
        assertTrue(UiDriver.screen(activity) instanceof MyLevelsLayout);
    }

    @Test
    public void myLevelsAreDeletedEachAfterItsOwnYes() {
        UiDriver.submitLevel("local_player", UiDriver.madeLevel("1"));
        UiDriver.submitLevel("local_player", UiDriver.madeLevel("2"));
        GameActivity activity = UiDriver.startSignedIn();
        UiDriver.tap(activity.findViewById(R.id.game_menu_my_levels_button));
        // The preview is selected first; clear then asks for confirmation, and "no" cancels it.
        UiDriver.tap(firstPreview(activity));
        UiDriver.tapDrawn(firstPreview(activity), "clearIcon");
        UiDriver.tapDrawn(firstPreview(activity), "noButtonBounds");
        UiDriver.tapDrawn(firstPreview(activity), "clearIcon");
        // The second clear, confirmed with "yes", deletes the level on the server and shrinks the
        // list to one.
        UiDriver.tapDrawn(firstPreview(activity), "yesButtonBounds");
        MyLevelsLayout myLevels = (MyLevelsLayout) UiDriver.screen(activity);
        UiDriver.await(() -> myLevels.levels.size() == 1);
        MyLevelPreviewView next = firstPreview(activity);
        UiDriver.tap(next); // selects the level that took the deleted one's cell
        // The confirmation does not carry over to the level that moved into the same cell.
        assertFalse(UiDriver.<Boolean>field(next, "confirmingDelete"));

        // Deleting the last level shows the empty-list text and leaves the grid with no children.
        UiDriver.tapDrawn(next, "clearIcon");
        UiDriver.tapDrawn(next, "yesButtonBounds");
        UiDriver.await(() -> myLevels.levels.isEmpty());
        assertEquals(View.VISIBLE, myLevels.findViewById(R.id.noLevelsTextView).getVisibility());
        assertEquals(0, ((GridView) myLevels.findViewById(R.id.my_levels_grid_view)).getChildCount());

        // Leaving and reopening fetches the list again, and it is still empty, so the deletions
        // were stored on the server.
        UiDriver.tap(myLevels.findViewById(R.id.myLevelsBackButton));
        UiDriver.tap(activity.findViewById(R.id.game_menu_my_levels_button));
        MyLevelsLayout reopened = (MyLevelsLayout) UiDriver.screen(activity);
        UiDriver.await(() -> reopened.levelsLoaded);
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.noLevelsTextView).getVisibility());
    }

    @Test
    public void qrCodeInAPickedImageOpensItsLevel() throws Exception {
        int levelId = Integer.parseInt(UiDriver.submitLevel("maker_id", UiDriver.madeLevel("2")));
        GameActivity activity = UiDriver.start();
        UiDriver.tap(activity.findViewById(R.id.game_menu_global_button));
        GameGlobalLevelSceneView global = (GameGlobalLevelSceneView) UiDriver.screen(activity);
        UiDriver.await(() -> global.currentLevel != null && UiDriver.<Boolean>field(global, "inputEnabled"));
        // The screenshot of a global level carries that level's code; the blank bitmap carries
        // none.
        File shared = png(activity, global.createScreenshot(), "shared.png");
        File blank = png(activity, Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), "blank.png");
        UiDriver.tapDrawn(global, "menuBounds");
        UiDriver.tapDrawn(global, "homeIcon");

        UiDriver.tap(activity.findViewById(R.id.qrScanImageView));
        assertTrue(UiDriver.screen(activity) instanceof GameQrScanningLayout);
        // The first browse asks for storage permission and opens no gallery; pick taps browse
        // again once the permission is granted.
        UiDriver.tap(activity.findViewById(R.id.browseImageButton));
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        // An image without a code shows a toast and stays on the scanning screen.
        pick(activity, blank);
        assertEquals(activity.getString(R.string.qr_no_level_code), ShadowToast.getTextOfLatestToast());
        assertTrue(UiDriver.screen(activity) instanceof GameQrScanningLayout);

        // The screenshot's code opens the level in network mode with reporting on, unsolved.
        pick(activity, shared);
        UiDriver.await(() -> UiDriver.screen(activity) instanceof GameGlobalLevelSceneView);
        GameGlobalLevelSceneView opened = (GameGlobalLevelSceneView) UiDriver.screen(activity);
        assertTrue(opened.fromNetwork);
        assertTrue(opened.reportEnabled);
        assertFalse(opened.standaloneMode || opened.needsReload || opened.showLevelNumber);
        UiDriver.await(() -> UiDriver.<Boolean>field(opened, "inputEnabled"));
        assertEquals(levelId, opened.currentLevel.getLevelId());
        assertFalse(opened.isLevelSolved());
    }

    @Test
    public void globalLevelPreviewShowsAServerLevelScrambled() throws Exception {
        Level made = UiDriver.madeLevel("2");
        int levelId = Integer.parseInt(UiDriver.submitLevel("maker_id", made));
        GameActivity activity = UiDriver.start();
        GameGlobalLevelPreviewSceneView preview = new GameGlobalLevelPreviewSceneView(activity, null);
        // Drawing before the record arrives, and before layout, must not fail.
        preview.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))); // before the level arrives
        UiDriver.await(() -> preview.levelRecord != null); // and before the view is laid out
        activity.setContentView(preview); // nothing in the app inflates it
        // settle lets the view be laid out and its tiles be given bounds.
        UiDriver.settle();

        assertEquals(levelId, preview.levelRecord.getLevelId());
        Board board = UiDriver.field(preview, "levelGrid");
        // The level is shown scrambled, so the board is not solved.
        assertFalse(board.isSolved());
        List<Object> tiles = UiDriver.field(preview, "tiles");
        // There is one tile entry for every cell of the level.
        assertEquals(made.width * made.height, tiles.size());
        Map<Tile.TileShape, Class<?>> renderers = Map.of(Tile.TileShape.SINGLE, OvalAndStem.class,
                Tile.TileShape.LINE, VerticalLine.class, Tile.TileShape.CORNER, ArcRenderer.class,
                Tile.TileShape.TRIPLE, TwoArcs.class, Tile.TileShape.CROSS, FourArcRing.class);
        for (Object tile : tiles) {
            Tile boardTile = board.tiles[UiDriver.<Integer>field(tile, "column")][UiDriver.<Integer>field(tile, "row")];
            Object renderer = UiDriver.field(tile, "tile");
            // Shapes missing from the map, such as EMPTY, make get return null, so those cells
            // must have no renderer.
            assertEquals(renderers.get(boardTile.shape()), renderer == null ? null : renderer.getClass());
            // Rotation is the display direction's ordinal times 90; for example, ordinal 3 gives
            // 270.
            assertEquals(boardTile.getDisplayDirection().ordinal() * 90, UiDriver.<Float>field(tile, "rotation"), 0);
            assertEquals(1, UiDriver.<Float>field(tile, "fraction"), 0);
            Rect bounds = UiDriver.field(tile, "bounds");
            // Every tile's bounds must be non-empty and lie inside the view.
            assertTrue(bounds.toString(), !bounds.isEmpty() && new Rect(0, 0, preview.getWidth(), preview.getHeight()).contains(bounds));
        }
        UiDriver.tapDrawn(preview, "likeIcon");
        assertEquals(1, preview.levelRecord.getIsLiked());
        // The preview's like is stored on the server, as the fresh reply shows.
        assertEquals(1, new Gson().fromJson(nextGlobalReply(activity).get(0).toString(), LevelRecord.class).getIsLiked());
    }

    @Test
    public void builderSaveWithoutTheServerShowsFailedAndKeepsTheBoard() {
        GameServer.stop();
        GameActivity activity = UiDriver.start();
        LevelBuilderSceneView builder = openBuilder(activity);
        // The board is solved, so the save is sent and fails only because the server is down.
        placeFacingEnds(builder);
        tapButton(builder, SAVE);
        UiDriver.await(() -> !UiDriver.<Boolean>field(builder, "saveInProgress"));
        assertEquals(activity.getString(R.string.level_builder_saving_failed), UiDriver.field(builder, "statusText"));
        assertFalse(UiDriver.<Boolean>field(builder, "saved"));
        UiDriver.tap(builder, 1, 1); // leaves the saved view
        assertFalse(UiDriver.<Boolean>field(builder, "shareMode"));
        // The board is kept as it was: (3,3) at 90 and (4,3) at 270.
        assertCell(builder, 3, 3, Tile.TileShape.SINGLE, 90);
        assertCell(builder, 4, 3, Tile.TileShape.SINGLE, 270);
    }

    @Test
    public void serverScreensWithoutTheServerShowNoConnection() throws Exception {
        GameServer.stop();
        GameActivity activity = UiDriver.start();
        String noConnection = activity.getString(R.string.no_internet_connection);
        // Global levels with no server shows the no-connection toast and stays on the menu.
        UiDriver.tap(activity.findViewById(R.id.game_menu_global_button));
        awaitToast(noConnection);
        assertTrue(UiDriver.screen(activity) instanceof GameMenuLayout);

        UiDriver.tap(activity.findViewById(R.id.game_menu_my_levels_button));
        MyLevelsLayout myLevels = (MyLevelsLayout) UiDriver.screen(activity);
        UiDriver.await(() -> myLevels.levelsLoaded); // the reply holds "No": taken as no levels
        assertEquals(View.VISIBLE, myLevels.findViewById(R.id.noLevelsTextView).getVisibility());
        UiDriver.tap(myLevels.findViewById(R.id.myLevelsBackButton));

        UiDriver.tap(activity.findViewById(R.id.qrScanImageView));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The code image holds the text "1", so scanning succeeds and only the fetch of the level
        // fails.
        pick(activity, png(activity, BarcodeBitmapBuilder.from("1").withType(BarcodeImageType.JPG).withSize(300, 300).toBitmap(), "code.png"));
        awaitToast(noConnection);
        assertTrue(UiDriver.screen(activity) instanceof GameQrScanningLayout);
        UiDriver.tap(activity.findViewById(R.id.scanningViewBackButton));

        // Setting the preview as content starts its load; the failure returns to the menu.
        activity.setContentView(new GameGlobalLevelPreviewSceneView(activity, null));
        awaitToast(noConnection);
        assertTrue(UiDriver.screen(activity) instanceof GameMenuLayout);

        UiDriver.tap(activity.findViewById(R.id.game_menu_top_5_button));
        GameGlobalLevelSceneView top5 = (GameGlobalLevelSceneView) UiDriver.screen(activity);
        awaitToast(noConnection);
        // The failed top-5 load leaves the spinner running and the screen in place.
        assertTrue(UiDriver.<Boolean>field(top5, "loading")); // the spinner stays
        assertEquals(top5, UiDriver.screen(activity));
    }

    /** A rule: each palette shape at each turn reads back through Board as the builder drew it. */
    @Test
    public void builderLevelDataReadsBackThroughBoardAsDrawn() {
        LevelBuilderSceneView builder = openBuilder(UiDriver.start());
        // Shape n goes to column n % 5 and row n / 5, so shapes 0 to 4 fill row 0 and shapes 5 to
        // 9 fill row 1; it gets n % 4 + 1 taps, so shape 6 gets three: placed, then turned to 180.
        for (int shape = 0; shape < 10; shape++) {
            tapPalette(builder, shape);
            for (int taps = 0; taps <= shape % 4; taps++) { // placed, then turned
                tapCell(builder, shape % 5, shape / 5);
            }
        }
        tapButton(builder, SAVE); // the level is written, whether it is sent or not

        Board board = UiDriver.field(builder, "levelResult");
        // The written board covers the 5 by 2 box that holds the placed cells.
        assertEquals(5, board.width);
        assertEquals(2, board.height);
        for (Object node : UiDriver.<List<Object>>field(builder, "gridNodes")) {
            int x = UiDriver.field(node, "x");
            int y = UiDriver.field(node, "y");
            // Only cells inside that box are compared with the board.
            if (x < 5 && y < 2) {
                Tile tile = board.tiles[x][y];
                assertEquals(UiDriver.field(node, "nodeCellType"), tile.shape());
                // The drawn rotation, taken mod 360, must equal the display direction's ordinal
                // times 90.
                assertEquals(UiDriver.<Float>field(node, "rotation") % 360, tile.getDisplayDirection().ordinal() * 90, 0);
            }
        }
    }

    /** Waits for the toast, then forgets the toasts shown. */
    private static void awaitToast(String text) {
        UiDriver.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // The reset lets a later wait for the same text see only a new toast, not the one already
        // matched.
        ShadowToast.reset();
    }

    /** NextGlobalLevelTask's reply for the signed-in user, as GameGlobalLevelSceneView parses it. */
    private static JSONArray nextGlobalReply(GameActivity activity) throws JSONException {
        List<String> replies = new java.util.ArrayList<>();
        // The override keeps the reply; callers read element 0 of the parsed array as a
        // LevelRecord.
        new NextGlobalLevelTask(activity, AppPreferences.getInstance(activity).getUserId()) {
            @Override
            public void onTaskCompleted(String result) {
                replies.add(result);
            }
        }.execute();
        UiDriver.await(() -> !replies.isEmpty());
        return new JSONArray(replies.get(0));
    }

    private static GameGlobalLevelSceneView openTopFive(GameActivity activity, int firstId) {
        // Waits until firstId is the level shown, loaded and taking input.
        UiDriver.tap(activity.findViewById(R.id.game_menu_top_5_button));
        GameGlobalLevelSceneView top5 = (GameGlobalLevelSceneView) UiDriver.screen(activity);
        awaitLevel(top5, firstId);
        return top5;
    }

    private static void awaitLevel(GameGlobalLevelSceneView view, int levelId) {
        // All three must hold: the level id, loading finished and input enabled.
        UiDriver.await(() -> view.currentLevel != null && view.currentLevel.getLevelId() == levelId
                && !UiDriver.<Boolean>field(view, "loading") && UiDriver.<Boolean>field(view, "inputEnabled"));
        // Every level the screen moves to must arrive unsolved.
        assertFalse(view.isLevelSolved());
    }

    /** The first preview of the my-levels grid, once loaded. */
    private static MyLevelPreviewView firstPreview(GameActivity activity) {
        return preview(activity, 0);
    }

    /** The preview at this position of the my-levels grid, once loaded. */
    private static MyLevelPreviewView preview(GameActivity activity, int position) {
        MyLevelsLayout myLevels = (MyLevelsLayout) UiDriver.screen(activity);
        GridView grid = myLevels.findViewById(R.id.my_levels_grid_view);
        // Waits until the list is loaded and the grid has a child at this position; the empty-list
        // text must then be hidden.
        UiDriver.await(() -> myLevels.levelsLoaded && grid.getChildCount() > position);
        assertEquals(View.INVISIBLE, myLevels.findViewById(R.id.noLevelsTextView).getVisibility());
        return (MyLevelPreviewView) grid.getChildAt(position);
    }

    private static File png(GameActivity activity, Bitmap bitmap, String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps browse and answers the gallery it opens with the image. */
    private static void pick(GameActivity activity, File image) {
        // Storage permission must already be granted, or browse asks for it instead of opening the
        // gallery.
        UiDriver.tap(activity.findViewById(R.id.browseImageButton));
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // The result is sent back with the request code GameActivity uses, as RESULT_OK with the
        // image's file Uri.
        assertEquals(GameActivity.galleryRequestCode, gallery.requestCode);
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // settle lets the activity decode the image and act on it before the caller asserts.
        UiDriver.settle();
    }

    private static LevelBuilderSceneView openBuilder(GameActivity activity) {
        // The builder opens once create is tapped; it also signs in.
        UiDriver.tap(activity.findViewById(R.id.game_menu_create_button));
        return (LevelBuilderSceneView) UiDriver.screen(activity);
    }

    /** The builder's side buttons, in the order addSideButtons makes them. */
    private static final int CLEAR_CELL = 0, CLEAR_ALL = 1, SAVE = 2, HOME = 3;

    private static void tapButton(LevelBuilderSceneView builder, int button) {
        // Taps the drawn rect of the side button at this index in specialButtonNodes.
        UiDriver.tap(builder, UiDriver.field(UiDriver.<List<Object>>field(builder, "specialButtonNodes").get(button), "rect"));
    }

    private static void tapPalette(LevelBuilderSceneView builder, int index) {
        UiDriver.tap(builder, UiDriver.field(UiDriver.<List<Object>>field(builder, "paletteNodes").get(index), "rect"));
    }

    /** Two line ends facing each other at (3, 3) and (4, 3): a solved board. */
    private static void placeFacingEnds(LevelBuilderSceneView builder) {
        // (3,3) is placed and turned once, to 90; (4,3) is placed and turned three times, to 270.
        tapPalette(builder, 0); // SINGLE
        tapCell(builder, 3, 3);
        tapCell(builder, 3, 3); // turned right
        for (int i = 0; i < 4; i++) {
            tapCell(builder, 4, 3); // placed, then turned left
        }
    }

    private static void tapCell(LevelBuilderSceneView builder, int x, int y) {
        // Taps the centre of cell (x, y): with gridLeft 20, a cellSize of 40 and x = 3, the tap
        // lands at 20 + 40 × 3.5 = 160.
        float size = UiDriver.field(builder, "cellSize");
        UiDriver.tap(builder, UiDriver.<Float>field(builder, "gridLeft") + size * (x + 0.5f),
                UiDriver.<Float>field(builder, "gridTop") + size * (y + 0.5f));
    }

    private static void tapArrow(LevelBuilderSceneView builder, String arrow) {
        // The arrow's bounds sit in a field of the arrow's own object, reached by the dotted path.
        UiDriver.tapDrawn(builder, arrow + ".bounds");
    }

    private static void assertCell(LevelBuilderSceneView builder, int x, int y, Tile.TileShape shape, int rotation) {
        for (Object node : UiDriver.<List<Object>>field(builder, "gridNodes")) {
            if (UiDriver.<Integer>field(node, "x") == x && UiDriver.<Integer>field(node, "y") == y) {
                assertEquals(shape, UiDriver.field(node, "nodeCellType"));
                // Rotation is compared mod 360, so a cell turned to 450 reads as 90.
                assertEquals(rotation, UiDriver.<Float>field(node, "rotation") % 360, 0);
                return;
            }
        }
        // Throws when no grid node has these coordinates.
        throw new AssertionError("no cell " + x + "," + y);
    }

    /** A new shake ran and the grid is back in place; returns the shake. */
    private static Object assertShook(LevelBuilderSceneView builder, Object previousShake) {
        Object shake = UiDriver.field(builder, "shiftAnimator");
        // The shake must be a new animator object, and the grid's left and top must be back at
        // gridMargin and gridAnchorY.
        assertNotSame(previousShake, shake);
        assertEquals((float) UiDriver.field(builder, "gridMargin"), (float) UiDriver.field(builder, "gridLeft"), 0);
        assertEquals((float) UiDriver.field(builder, "gridAnchorY"), (float) UiDriver.field(builder, "gridTop"), 0);
        return shake;
    }

    /** The save shook the grid and sent nothing: no status text, no share mode. */
    private static Object assertShookUnsent(LevelBuilderSceneView builder, Object previousShake) {
        // A sent save would set the status text and share mode, so both must be unset.
        assertEquals("", UiDriver.field(builder, "statusText"));
        assertFalse(UiDriver.<Boolean>field(builder, "shareMode"));
        return assertShook(builder, previousShake);
    }
}
