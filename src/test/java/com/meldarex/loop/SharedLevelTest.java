/*
 * Runs the shared-level flow from end to end against GameServer: a maker signs in and submits a
 * bundled level, the maker's level list returns it, and a second player's next global level is
 * that same level. Each task's reply goes into replies and is taken out in order by awaitReply,
 * and signIn stores its reply as the user id that userId() passes to the next task.
 */
package com.meldarex.loop;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meldarex.loop.data.parser.Level;
import com.meldarex.loop.data.parser.LevelData;
import com.meldarex.loop.server.GameServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppPreferences;
import unnamed.GameMode;
import unnamed.LevelRecord;
import unnamed.MyLevelsTask;
import unnamed.NextGlobalLevelTask;
import unnamed.SubmitLevelTask;
import unnamed.UserLoginTask;

/**
 * The server tasks against the stand-in server, called and parsed as their screens do: a level
 * one player submits comes back in that player's levels and as another player's next global level.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedLevelTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One queue for every task's reply: each task is awaited before the next starts, so the head
     * is always the reply of the task just run.
     */
    private final List<String> replies = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Clears the AppPreferences singleton, so no user id from an earlier test is picked up.
        UiDriver.reset();
        GameServer.start();
    }

    @After
    public void tearDown() {
        GameServer.stop();
    }

    @Test
    public void aSubmittedLevelComesBackInItsMakersLevelsAndAsAnotherPlayersNextGlobalLevel() throws Exception {
        // Level "2" serialised by Gson is the exact text later compared with what the server hands
        // back.
        String levelJson = new Gson().toJson(LevelData.loadFromResources(context, R.raw.levels_light).get("2"));

        // LevelBuilderSceneView.saveLevel
        signIn("maker_id", "Maker");
        new SubmitLevelTask(context, userId(), GameMode.LIGHT, levelJson) {
            @Override
            public void onTaskCompleted(String result) {
                replies.add(result);
            }
        }.execute();
        // The submit reply is the new level's id as plain text; a non-numeric reply fails here
        // with NumberFormatException.
        int levelId = Integer.parseInt(awaitReply());

        // MyLevelsLayout.loadLevels
        new MyLevelsTask(context, userId()) {
            @Override
            public void onTaskCompleted(String result) {
                replies.add(result);
            }
        }.execute();
        List<LevelRecord> mine = new Gson().fromJson(awaitReply(), new TypeToken<ArrayList<LevelRecord>>() {
        }.getType());
        assertEquals(1, mine.size());
        assertEquals(levelId, mine.get(0).getLevelId());
        assertEquals(levelJson, mine.get(0).getLevelData());

        // GameGlobalLevelSceneView.loadRemoteLevel
        signIn("solver_id", "Solver");
        new NextGlobalLevelTask(context, userId()) {
            @Override
            public void onTaskCompleted(String result) {
                replies.add(result);
            }
        }.execute();
        // The reply is a JSON array: element 0 is the level record, element 1 an object naming the
        // maker's playerId.
        JSONArray next = new JSONArray(awaitReply());
        LevelRecord record = new Gson().fromJson(next.get(0).toString(), LevelRecord.class);
        Level level = new Gson().fromJson(record.getLevelData(), Level.class);
        assertEquals(levelId, record.getLevelId());
        // The level data also survives a parse into Level and back unchanged.
        assertEquals(levelJson, new Gson().toJson(level));
        // The solver has not liked the level yet, so isLiked is 0.
        assertEquals(0, record.getIsLiked());
        assertEquals("maker_id", next.getJSONObject(1).getString("playerId"));
    }

    /** GameServicesHelper.logInPlayer: logs the player in and stores the user id it answers. */
    private void signIn(String playerId, String displayName) {
        new UserLoginTask(context, playerId, displayName, GameActivity.versionCode, GameActivity.simCountry) {
            @Override
            public void onTaskCompleted(String result) {
                replies.add(result);
            }
        }.execute();
        // Overwrites the stored id, so after the second signIn userId() returns the solver's id.
        AppPreferences.getInstance(context).setUserId(Integer.parseInt(awaitReply()));
    }

    private int userId() {
        return AppPreferences.getInstance(context).getUserId();
    }

    /** The task works on a background thread and posts its result to the main looper. */
    private String awaitReply() {
        UiDriver.await(() -> !replies.isEmpty());
        // Removing the head makes the next await wait for a new reply.
        return replies.remove(0);
    }
}
