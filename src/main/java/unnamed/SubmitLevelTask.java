/*
 * Uploads a user-made level. The user id, a mode code and the level data string go to the submit
 * endpoint, debug or release by build type, and the raw reply is handed to onTaskCompleted.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.meldarex.loop.GameActivity;
import com.meldarex.loop.R;

public abstract class SubmitLevelTask extends ServerTask {
    public static String callRequestedType = "CallRequested";

    private Context context;
    private int userId;
    private GameMode levelMode;
    private String levelData;

    public SubmitLevelTask(Context context, int userId, GameMode levelMode, String levelData) {
        this.context = context;
        this.userId = userId;
        this.levelMode = levelMode;
        this.levelData = levelData;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        ContentValues insertValues = new ContentValues();
        insertValues.put("userId", userId);
        // LIGHT is sent as 1 and every other mode as 2.
        insertValues.put("levelMode", levelMode == GameMode.LIGHT ? 1 : 2);
        insertValues.put("levelData", levelData);
        if (!"release".equals(GameActivity.debugBuildType)){
            return HttpUtils.fetchWithParams(context.getString(R.string.submitLevelURLdebug), insertValues);
        } else {
            return HttpUtils.fetchWithParams(context.getString(R.string.submitLevelURL), insertValues);
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // There is no null check here, unlike the sibling tasks, so onTaskCompleted can receive
        // null.
        onTaskCompleted(s);
    }
}
