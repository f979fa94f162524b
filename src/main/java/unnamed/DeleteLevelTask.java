/*
 * Asks the server to delete one level of a user by posting userid and levelid to the debug or
 * release endpoint, chosen by GameActivity.debugBuildType. A null response reaches the subclass as
 * an empty string, not the no-connection message, so subclasses should treat "" as failure.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.meldarex.loop.GameActivity;
import com.meldarex.loop.R;

public abstract class DeleteLevelTask extends ServerTask {

    public static String callRequestedType = "CallRequested";
    private int userId;
    private int levelId;
    private Context context;

    public DeleteLevelTask(Context context, int userId, int levelId) {
        this.context = context;
        this.userId = userId;
        this.levelId = levelId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... voids) {
        ContentValues nameValuePairs = new ContentValues();
        // Keys are sent exactly as written; this endpoint gets lowercase userid and levelid, while
        // other tasks use userId or levelID.
        nameValuePairs.put("userid", userId);
        nameValuePairs.put("levelid", levelId);
        // The initial empty string is always overwritten by one of the two branches.
        String posted = "";
        if (!"release".equals(GameActivity.debugBuildType)) {
            posted = HttpUtils.fetchWithParams(context.getString(R.string.deleteMyLevelURLdebug), nameValuePairs);
        } else {
            posted = HttpUtils.fetchWithParams(context.getString(R.string.deleteMyLevelURL), nameValuePairs);
        }
        return posted;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result != null) {
            onTaskCompleted(result);
        } else {
            onTaskCompleted("");
        }
    }
}
