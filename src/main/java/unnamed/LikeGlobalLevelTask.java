/*
 * Sends a like for a level as lowercase "userid" and "levelid" to the like endpoint, using the
 * debug URL unless the build type equals "release". The reply goes to onTaskCompleted, and a null
 * reply is turned into an empty string, so the callback always fires.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.meldarex.loop.GameActivity;
import com.meldarex.loop.R;

public abstract class LikeGlobalLevelTask extends ServerTask {
    public static String callRequestedType = "CallRequested";

    private Context context;
    private int userId;
    private int levelId;

    public LikeGlobalLevelTask(Context context, int userId, int levelId) {
        this.context = context;
        this.userId = userId;
        this.levelId = levelId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        ContentValues insertValues = new ContentValues();
        insertValues.put("userid", userId);
        insertValues.put("levelid", levelId);
        if (!"release".equals(GameActivity.debugBuildType)) {
            return HttpUtils.fetchWithParams(context.getString(R.string.likeGlobalLevelURLdebug), insertValues);
        } else {
            return HttpUtils.fetchWithParams(context.getString(R.string.likeGlobalLevelURL), insertValues);
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (s != null) {
            onTaskCompleted(s);
        }
        else {
            // Empty rather than null, so handlers can call string methods on the result without a
            // null check.
            onTaskCompleted("");
        }
    }
}
