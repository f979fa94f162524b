/*
 * Sends the user id as "userid" to the top-5 levels endpoint taken from string resources and
 * passes the reply to onTaskCompleted. Any build type other than "release" uses the debug URL. A
 * null reply is replaced by the no-internet-connection message, so the callback always gets a
 * string.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.meldarex.loop.GameActivity;
import com.meldarex.loop.R;

public abstract class GetTop5LevelsTask extends ServerTask {
    public static String callRequestedType = "CallRequested";

    private Context context;
    private int userId;

    public GetTop5LevelsTask(Context context, int userId) {
        this.context = context;
        this.userId = userId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        ContentValues insertValues = new ContentValues();
        insertValues.put("userid", userId);
        // The comparison puts the constant first, so a null debugBuildType also takes the debug
        // URL.
        if (!"release".equals(GameActivity.debugBuildType)) {
            return HttpUtils.fetchWithParams(context.getString(R.string.getTop5LevelsURLdebug), insertValues);
        } else {
            return HttpUtils.fetchWithParams(context.getString(R.string.getTop5LevelsURL), insertValues);
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (s != null) {
            onTaskCompleted(s);
        }
        else {
            onTaskCompleted(context.getString(R.string.no_internet_connection));
        }
    }
}
