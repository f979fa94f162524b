/*
 * Logs a player in by sending the player id, display name, app version code and country code to
 * the login endpoint, debug or release by build type. doInBackground forwards to sendRequest, and
 * onPostExecute forwards to handleResponse.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.meldarex.loop.GameActivity;
import com.meldarex.loop.R;

public abstract class UserLoginTask extends ServerTask {
    public static String callRequestedType = "CallRequested";

    private Context context;
    private String playerId, displayName;
    private int versionCode;
    private String countryCode;

    @Override
    protected String doInBackground(Void... params) {
        return sendRequest(params);
    }

    @Override
    protected void onPostExecute(String result) {
        handleResponse(result);
    }

    public UserLoginTask(Context context, String playerId, String displayName, int versionCode, String countryCode) {
        this.context = context;
        this.playerId = playerId;
        this.displayName = displayName;
        this.versionCode = versionCode;
        this.countryCode = countryCode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * params is not read; all four values come from the constructor, and versionCode goes in as an
     * integer value.
     */
    protected String sendRequest(Void... params) {
        ContentValues insertValues = new ContentValues();
        insertValues.put("playerId", playerId);
        insertValues.put("playerDisplayName", displayName);
        insertValues.put("versionCode", versionCode);
        insertValues.put("countryCode", countryCode);
        if (!"release".equals(GameActivity.debugBuildType)) {
            return HttpUtils.fetchWithParams(context.getString(R.string.userLoginURLdebug), insertValues);
        } else {
            return HttpUtils.fetchWithParams(context.getString(R.string.userLoginURL), insertValues);
        }
    }

    /**
     * Calls the superclass onPostExecute that the override skips, then forwards the reply. A null
     * reply becomes the no-internet-connection message, so login handlers always get a string.
     */
    protected void handleResponse(String s) {
        super.onPostExecute(s);
        if (s != null) {
            onTaskCompleted(s);
        }
        else {
            onTaskCompleted(context.getString(R.string.no_internet_connection));
        }
    }
}
