/*
 * Asks the server for the next global level for one user by posting userid to the debug or release
 * endpoint, chosen by GameActivity.debugBuildType. The response, or the no-connection message when
 * the fetch returns null, is handed to onTaskCompleted on the UI thread.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.meldarex.loop.GameActivity;
import com.meldarex.loop.R;

public abstract class NextGlobalLevelTask extends ServerTask {

    public static String callRequestedType = "CallRequested";
    private int userId;
    private Context context;

    public NextGlobalLevelTask(Context context, int userId) {
        this.context = context;
        this.userId = userId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... voids) {
        ContentValues nameValuePairs = new ContentValues();
        // Sent under lowercase userid, the spelling DeleteLevelTask also uses.
        nameValuePairs.put("userid", userId);
        String posted;
        if (!"release".equals(GameActivity.debugBuildType)) {
            posted = HttpUtils.fetchWithParams(context.getString(R.string.getNextGlobalLevelForUserURLdebug), nameValuePairs);
        } else {
            posted = HttpUtils.fetchWithParams(context.getString(R.string.getNextGlobalLevelForUserURL), nameValuePairs);
        }
        return posted;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result != null) {
            onTaskCompleted(result);
        } else {
            // Subclasses see this string in place of level data and must check for it before
            // parsing.
            onTaskCompleted(context.getString(R.string.no_internet_connection));
        }
    }
}
