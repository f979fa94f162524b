/*
 * Fetches the levels belonging to one user by posting userId to the debug or release endpoint,
 * chosen by GameActivity.debugBuildType. The response, or the no-connection message if it is null,
 * goes to onTaskCompleted on the UI thread.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.meldarex.loop.GameActivity;
import com.meldarex.loop.R;

public abstract class MyLevelsTask extends ServerTask {

    public static String callRequestedType = "CallRequested";
    private int userId;
    private Context context;

    public MyLevelsTask(Context context, int userId) {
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
        // This endpoint takes camel-case userId, unlike the lowercase userid used by other tasks.
        nameValuePairs.put("userId", userId);
        String posted;
        if (!"release".equals(GameActivity.debugBuildType)) {
            posted = HttpUtils.fetchWithParams(context.getString(R.string.getMyLevelsURLdebug), nameValuePairs);
        } else {
            posted = HttpUtils.fetchWithParams(context.getString(R.string.getMyLevelsURL), nameValuePairs);
        }
        return posted;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result != null) {
            onTaskCompleted(result);
        } else {
            // Failure reaches subclasses through the same callback as real data, so they must
            // compare against this string to detect it.
            onTaskCompleted(context.getString(R.string.no_internet_connection));
        }
    }
}
