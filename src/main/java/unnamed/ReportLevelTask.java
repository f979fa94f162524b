/*
 * Flags a level as inappropriate by sending "userId" and "levelId" to the matching endpoint, using
 * the debug URL unless the build type is exactly "release". A non-null reply goes to
 * onTaskCompleted; a null one ends the task without any callback.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.meldarex.loop.GameActivity;
import com.meldarex.loop.R;

public abstract class ReportLevelTask extends ServerTask {
    public static String callRequestedType = "CallRequested";

    private Context context;
    private int userId;
    private int levelId;

    public ReportLevelTask(Context context, int userId, int levelId) {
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
        insertValues.put("userId", userId);
        insertValues.put("levelId", levelId);
        // A null debugBuildType fails the equals check and so also selects the debug URL.
        if (!"release".equals(GameActivity.debugBuildType)){
            return HttpUtils.fetchWithParams(context.getString(R.string.setInappropriateLevelDebug), insertValues);
        } else {
            return HttpUtils.fetchWithParams(context.getString(R.string.setInappropriateLevelURL), insertValues);
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (s != null) {
            onTaskCompleted(s);
        }
    }
}
