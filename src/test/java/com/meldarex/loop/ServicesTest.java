/*
 * Exercises GameActivity's work with sign-in, saved games, leaderboards, purchases, push messages,
 * token upload, cross promotion, the upsell and interstitial ads, one behaviour per test. Each
 * test drives the game through UiDriver, which taps views and runs the main looper, then reads
 * results from AppPreferences, LevelManager, presenter fields read by reflection, and the
 * services' recording accessors. setUp starts GameServer before every test and tearDown stops it
 * after. Most tests call UiDriver.reset() or start() first, so singletons and recorded service
 * state from earlier tests are cleared.
 */
package com.meldarex.loop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.amazon.device.iap.PurchasingService;
import com.appodeal.ads.Appodeal;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.meldarex.loop.data.parser.LevelData;
import com.meldarex.loop.server.GameServer;
import com.meldarex.loop.services.MyFirebaseInstanceIDService;
import com.meldarex.loop.services.PushNotificationService;
import com.meldarex.loop.ui.GameCoreLayout;
import com.meldarex.loop.ui.GameSceneView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import unnamed.AppPreferences;
import unnamed.CrossAdImageTask;
import unnamed.GameMode;
import unnamed.IntByteConverter;
import unnamed.LevelInfo;
import unnamed.LevelManager;
import unnamed.NoAdsEntitlement;
import unnamed.ScenePresenterImpl;
import unnamed.GoogleApiClient;
import unnamed.Games;

/**
 * The outside services as GameActivity joins them, one test a job, against the stand-ins and the
 * stand-in game server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * The Robolectric application for this test; preferences and system services are read from it
     * before any activity exists.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws IOException {
        // Started for every test, because some tests stop it to make network calls fail.
        GameServer.start();
    }

    @After
    public void tearDown() {
        GameServer.stop();
    }

    @Test
    public void aFailedSignInAtStartShowsTheNetworkToastAndThePlayButtonSignsInWithTheServersUserId() {
        // reset() comes before the preference and connect setup, so launch() is used rather than
        // start(), which would reset again and wipe that setup.
        UiDriver.reset();
        AppPreferences.getInstance(app).setApiConnected(true);
        // Makes the connect at startup fail, which is what brings up the network-error toast
        // checked below.
        GoogleApiClient.failNextConnect(false);
        GameActivity activity = UiDriver.launch();
        assertEquals(activity.getString(R.string.common_google_play_services_network_error_title), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.getProgressManager().isSignedIn());

        // While a board is played, the bottom button opens the options menu; its play entry signs
        // in, and the server's login reply is stored as user id 1.
        UiDriver.tapBottomButton(UiDriver.play(activity).lightSceneView);
        UiDriver.tap(activity.findViewById(R.id.game_options_play));
        // Waits in real time, because the login runs as a background task that posts its result to
        // the main looper.
        UiDriver.await(() -> AppPreferences.getInstance(activity).getUserId() == 1);
    }

    @Test
    public void solvingSavesBothModesAndTheNextStartTakesTheHigherSavedLevel() {
        UiDriver.reset();
        AppPreferences.getInstance(app).setApiConnected(true);
        GameActivity activity = UiDriver.launch();
        // Solving bundled light level "0" leaves the light snapshot holding 1 as IntByteConverter
        // bytes, while the dark snapshot holds 0: both modes are saved, not only the one played.
        UiDriver.solve(UiDriver.play(activity).lightSceneView, LevelData.loadFromResources(activity, R.raw.levels_light).get("0"));
        UiDriver.await(() -> Arrays.equals(IntByteConverter.toBytes(1), Games.getSnapshotData("LIGHT")));
        assertArrayEquals(IntByteConverter.toBytes(0), Games.getSnapshotData("DARK"));

        Games.setSnapshotConflict("LIGHT", IntByteConverter.toBytes(5)); // saved on another device
        // restart() clears the game's singletons but not Games' recorded snapshots, so the queued
        // conflict is still there in the new run.
        GameActivity again = UiDriver.restart();
        // The higher saved level wins, 5 over the local 1; the resolved snapshot is written back
        // as 5, and dark stays at 0.
        UiDriver.await(() -> LevelManager.getInstance(again).getCurrentLevel(GameMode.LIGHT) == 5);
        assertArrayEquals(IntByteConverter.toBytes(5), Games.getSnapshotData("LIGHT"));
        assertEquals(0, LevelManager.getInstance(again).getCurrentLevel(GameMode.DARK));
        UiDriver.play(again);
        // The presenter numbers levels from one: stored level 5 is shown as level 6.
        assertEquals(6, ScenePresenterImpl.getPresenter(GameMode.LIGHT).getLevelNumber());
    }

    @Test
    public void aNewHighestLevelGoesToTheModesLeaderboard() {
        UiDriver.reset();
        AppPreferences.getInstance(app).setApiConnected(true);
        GameActivity activity = UiDriver.launch();
        GameSceneView scene = UiDriver.play(activity).lightSceneView;
        UiDriver.solve(scene, LevelData.loadFromResources(activity, R.raw.levels_light).get("0"));
        // After "0" is solved, one more tap on tile (0, 0) comes before the score check; the light
        // leaderboard then holds 2, and the dark one has no entry at all (null rather than 0).
        UiDriver.tapTile(scene, 0, 0);
        assertEquals(Integer.valueOf(2), Games.getBestScore(activity.getString(R.string.leaderboard_id)));
        assertNull(Games.getBestScore(activity.getString(R.string.leaderboard_darkmode_id)));
    }

    @Test
    public void aPurchaseTheStoreConfirmsTurnsOnNoAdsAndHidesItsButton() {
        // start() resets the recorded purchases, so the purchase is marked after it and before the
        // tap that asks the store.
        GameActivity activity = UiDriver.start();
        UiDriver.tapBottomButton(UiDriver.play(activity).lightSceneView);
        // Marks the no-ads SKU as bought, so the store's answer to the request from the coming tap
        // confirms it.
        PurchasingService.setPurchasedForTest(NoAdsEntitlement.NOADS.getSku());
        UiDriver.tap(activity.findViewById(R.id.game_options_no_ads));
        assertTrue(AppPreferences.getInstance(activity).isRemoveAdsPurchased());
        assertEquals(View.GONE, activity.findViewById(R.id.game_options_no_ads).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.game_options_no_ads_bg).getVisibility());
    }

    @Test
    public void aProgressUpdateMessageSetsTheLevelsItCarriesAndReloadsThoseScenes() {
        GameActivity activity = UiDriver.start();
        UiDriver.play(activity);
        // Both boards are captured by identity before the message, so a reload (a new Board
        // object) can be told from an untouched mode.
        Object lightBoard = UiDriver.field(ScenePresenterImpl.getPresenter(GameMode.LIGHT), "board");
        Object darkBoard = UiDriver.field(ScenePresenterImpl.getPresenter(GameMode.DARK), "board");

        Robolectric.buildService(PushNotificationService.class).create().get()
                .onMessageReceived(new RemoteMessage(Map.of("type", "progressUpdate", "light", "30", "dark", "-1")));
        // Runs the main looper, so any reload the message posts has happened before the checks.
        UiDriver.settle();

        LevelManager levels = LevelManager.getInstance(activity);
        assertEquals(30, levels.getCurrentLevel(GameMode.LIGHT));
        assertEquals(30, levels.getHighestLevel(GameMode.LIGHT));
        assertEquals(0, levels.getCurrentLevel(GameMode.DARK));
        // Light gets a new Board object; dark keeps the very same one.
        assertNotSame(lightBoard, UiDriver.field(ScenePresenterImpl.getPresenter(GameMode.LIGHT), "board"));
        assertSame(darkBoard, UiDriver.field(ScenePresenterImpl.getPresenter(GameMode.DARK), "board"));
    }

    @Test
    public void aNotificationMessageIsShownOnlyWhileTheGameIsNotInFront() {
        UiDriver.reset();
        PushNotificationService service = Robolectric.buildService(PushNotificationService.class).create().get();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(process); // the game's process, in front; no task is listed
        // While the game counts as in front, this message (title "Loop", body "New levels") posts
        // no notification.
        service.onMessageReceived(new RemoteMessage(Collections.emptyMap(), "Loop", "New levels"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED; // the player left it
        // Lists the process, now marked as cached, so the next message finds the game in the
        // background.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        service.onMessageReceived(new RemoteMessage(Collections.emptyMap(), "Loop", "New levels"));

        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        // The message body becomes the notification's content text.
        assertEquals("New levels", shadowOf(shown.get(0)).getContentText());
    }

    @Test
    public void aNewTokenIsSentOnceAUserIdExistsAndNotAgainWhileUnchanged() {
        UiDriver.reset();
        MyFirebaseInstanceIDService service = Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get();
        // The first refresh comes while no user id is stored after reset(), so nothing is sent for
        // it.
        FirebaseInstanceId.setTokenForTest("token-1");
        service.onTokenRefresh();
        AppPreferences.getInstance(service).setUserId(7);
        // Once id 7 exists, the same token is sent and stored as the FCM id; await covers the
        // background request.
        service.onTokenRefresh();
        UiDriver.await(() -> "token-1".equals(AppPreferences.getInstance(service).getFcmId()));
        // A refresh with the unchanged token-1 must send nothing; the count of two below checks
        // that.
        service.onTokenRefresh();
        FirebaseInstanceId.setTokenForTest("token-2");
        service.onTokenRefresh();
        UiDriver.await(() -> "token-2".equals(AppPreferences.getInstance(service).getFcmId()));

        List<String> sent = GameServer.requestsForTest();
        // Only /updateFcm requests are counted, so other calls made during the test don't affect
        // the total: two means token-1 once and token-2 once.
        sent.removeIf(request -> !request.startsWith("/updateFcm?"));
        assertEquals(2, sent.size());
        assertTrue(sent.get(0).contains("fcm=token-1") && sent.get(0).contains("userid=7"));
    }

    @Test
    public void pastLevel20TheCrossPromotionShowsItsCloseButtonDismissesItAndATapOpensItsLink() {
        // Written before start(): reset() clears only in-memory state, so the stored level 21 is
        // there when the activity loads it.
        UiDriver.levelPrefs().edit().putInt("current_level", 21).commit();
        GameActivity activity = UiDriver.start();
        GameCoreLayout core = UiDriver.play(activity);
        // The ad appears after asynchronous work, so its flag is awaited rather than read at once.
        UiDriver.await(() -> core.adShowing);
        // incorrectBounds of the ad view is where its close button was drawn; tap(View, Rect)
        // draws a frame first so those bounds are set.
        UiDriver.tap(core, UiDriver.field(UiDriver.field(core, "adView"), "incorrectBounds"));
        assertFalse(core.adShowing);

        // A display time of 0 makes the last showing look long past, so the next start may show
        // the ad again.
        AppPreferences.getInstance(activity).setLastCrossPromoDisplayed(0); // two days later
        GameActivity again = UiDriver.restart();
        GameCoreLayout coreAgain = UiDriver.play(again);
        UiDriver.await(() -> coreAgain.adShowing);
        // Tapping the ad's content closes it and starts an ACTION_VIEW intent for the promotion's
        // link.
        UiDriver.tap(coreAgain, UiDriver.field(UiDriver.field(coreAgain, "adView"), "contentBounds"));
        assertFalse(coreAgain.adShowing);
        Intent link = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/promo/first", link.getDataString());
    }

    @Test
    public void aFailedCrossPromotionFetchLeavesTheStoredSettingsAsTheyWere() {
        // With the server stopped, the fetch that playing starts fails.
        GameServer.stop();
        UiDriver.levelPrefs().edit().putInt("current_level", 21).commit();
        GameActivity activity = UiDriver.start();
        AppPreferences preferences = AppPreferences.getInstance(activity);
        preferences.setCrossPromoConf("1:1"); // from a fetch over an hour ago
        // Read after the conf is written, so the check compares with the value present before the
        // failed fetch.
        long updated = preferences.getLastCrossPromoTimingUpdated();
        UiDriver.play(activity);
        List<Boolean> fetched = new ArrayList<>();
        new AsyncTask<Void, Void, Void>() { // runs after the fetch: AsyncTask runs one at a time
            @Override
            protected Void doInBackground(Void... nothing) {
                return null;
            }

            @Override
            protected void onPostExecute(Void nothing) {
                fetched.add(true);
            }
        }.execute();
        // Once the marker task has posted, the fetch has finished, so the preferences below show
        // its final effect.
        UiDriver.await(() -> !fetched.isEmpty());
        // A failed fetch keeps both the conf and its update time.
        assertEquals("1:1", preferences.getCrossPromoConf());
        assertEquals(updated, preferences.getLastCrossPromoTimingUpdated());
    }

    @Test
    public void aCrossPromotionConfOfOnlyZeroCountsShowsNoAd() {
        UiDriver.levelPrefs().edit().putInt("current_level", 21).commit();
        GameActivity activity = UiDriver.start();
        AppPreferences preferences = AppPreferences.getInstance(activity);
        preferences.setCrossPromoConf("0:0"); // from a fetch within the hour
        // The update time is now, so the stored conf is used as it is instead of being fetched
        // again.
        preferences.setLastCrossPromoTimingUpdated(new Date().getTime());
        // With every count zero, no ad is showing right after Play.
        assertFalse(UiDriver.play(activity).adShowing);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes as a device does
    public void aCrossPromotionImageTheServerSendsUnreadableIsReportedAsNoConnection() throws IOException {
        // Stopped so that this test's own server is the one answering at the image URL's host and
        // port.
        GameServer.stop();
        URI address = URI.create(app.getString(R.string.getCrossAdSecondImageURL));
        HttpServer server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        server.createContext("/", exchange -> {
            // Content length 5 matches the five ASCII bytes written: a 200 answer whose body is
            // not an image.
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("<html".getBytes(StandardCharsets.US_ASCII));
            exchange.close();
        });
        server.start();
        try {
            List<String> results = new ArrayList<>();
            // The task reports an undecodable image with the same no-connection string it uses for
            // a failed request.
            new CrossAdImageTask(app, 1) {
                @Override
                public void onTaskCompleted(String result) {
                    results.add(result);
                }
            }.execute();
            // Exactly one result is expected, and it is the no-internet string.
            UiDriver.await(() -> !results.isEmpty());
            assertEquals(List.of(app.getString(R.string.no_internet_connection)), results);
        } finally {
            // Stopped with no delay, inside finally, so the address is freed even when an
            // assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void pastLevel20TheUpsellDetailsAndImageLoadFromTheServer() {
        // Stored index 19 is shown as level 20 (the shown number is the stored level plus one),
        // where the upsell loads.
        UiDriver.levelPrefs().edit().putInt("current_level", 19).commit();
        GameSceneView scene = UiDriver.play(UiDriver.start()).lightSceneView;
        // imageLoaded is a private flag of the scene, set once the image has been fetched.
        UiDriver.await(() -> UiDriver.<Boolean>field(scene, "imageLoaded"));
        LevelInfo info = UiDriver.field(scene, "levelInfo");
        assertTrue(info.isValid());
        assertEquals("https://example.com/upsell", info.getLink());
        assertNotNull(UiDriver.field(scene, "levelImage"));
    }

    @Test
    public void solvingLevel10AsksForAnInterstitial() {
        // Stored 9 plus one solve gives current level 10, the level at which an interstitial is
        // asked for.
        UiDriver.levelPrefs().edit().putInt("current_level", 9).commit();
        GameActivity activity = UiDriver.start();
        // solveShown reads the presenter's board, so it works whether level 9 is bundled or
        // generated.
        UiDriver.solveShown(UiDriver.play(activity).lightSceneView, GameMode.LIGHT);
        assertEquals(10, LevelManager.getInstance(activity).getCurrentLevel(GameMode.LIGHT));
        assertEquals(1, Appodeal.getInterstitialsShownForTest());
    }
}
