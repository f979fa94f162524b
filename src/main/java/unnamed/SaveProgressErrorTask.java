/*
 * Sends an error report with the user id, the current light and dark levels and a description.
 * doInBackground delegates to sendRequest, and onPostExecute delegates to handleResponse, which
 * also runs the superclass onPostExecute. The reply reaches onTaskCompleted, with null replaced by
 * an empty string.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.meldarex.loop.GameActivity;
import com.meldarex.loop.R;

public abstract class SaveProgressErrorTask extends ServerTask {
    public static String callRequestedType = "CallRequested";

    private Context context;
    private int userId;
    private int lightProgress;
    private int darkProgress;
    private String errorDescription;

    @Override
    protected String doInBackground(Void... params) {
        return sendRequest(params);
    }

    @Override
    protected void onPostExecute(String result) {
        handleResponse(result);
    }

    public SaveProgressErrorTask(Context context, int userId, String errorDescription) {
        this.context = context;
        this.userId = userId;
        // Both levels are read from LevelManager when the task is built, not when it runs, so
        // progress made between construction and execution is not reported.
        this.lightProgress = LevelManager.getInstance(context).getCurrentLevel(GameMode.LIGHT);
        this.darkProgress = LevelManager.getInstance(context).getCurrentLevel(GameMode.DARK);
        this.errorDescription = errorDescription;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * params is ignored; every value sent comes from fields set in the constructor.
     */
    protected String sendRequest(Void... params) {
        ContentValues insertValues = new ContentValues();
        insertValues.put("userid", userId);
        insertValues.put("current_light", lightProgress);
        insertValues.put("current_dark", darkProgress);
        insertValues.put("error_description", errorDescription);
        if (!"release".equals(GameActivity.debugBuildType)) {
            return HttpUtils.fetchWithParams(context.getString(R.string.saveProgressErrorURLdebug), insertValues);
        } else {
            return HttpUtils.fetchWithParams(context.getString(R.string.saveProgressErrorURL), insertValues);
        }
    }

    protected void handleResponse(String s) {
        // This is where ServerTask's onPostExecute runs, since the overriding onPostExecute skips
        // super and comes straight here.
        super.onPostExecute(s);
        if (s != null) {
            onTaskCompleted(s);
        }
        else {
            onTaskCompleted("");
        }
    }
}
