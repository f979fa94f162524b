/*
 * Registers the user's FCM token by sending "userid" and "fcm" to the update endpoint, using the
 * debug URL unless the build type is exactly "release". doInBackground forwards to sendRequest,
 * and onPostExecute forwards to handleResponse.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.meldarex.loop.GameActivity;
import com.meldarex.loop.R;

public abstract class UpdateFcmTask extends ServerTask {
    public static String callRequestedType = "CallRequested";

    private Context context;
    private int userId;
    private String fcmToken;

    @Override
    protected String doInBackground(Void... params) {
        return sendRequest(params);
    }

    @Override
    protected void onPostExecute(String result) {
        handleResponse(result);
    }

    public UpdateFcmTask(Context context, int userId, String fcmToken) {
        this.context = context;
        this.userId = userId;
        this.fcmToken = fcmToken;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * params is not read; both values come from the constructor.
     */
    protected String sendRequest(Void... params) {
        ContentValues insertValues = new ContentValues();
        insertValues.put("userid", userId);
        insertValues.put("fcm", fcmToken);
        if (!"release".equals(GameActivity.debugBuildType)) {
            return HttpUtils.fetchWithParams(context.getString(R.string.updateFcmURLdebug), insertValues);
        } else {
            return HttpUtils.fetchWithParams(context.getString(R.string.updateFcmURL), insertValues);
        }
    }

    /**
     * Runs the superclass onPostExecute itself, since the override above does not. It then passes
     * the reply on, with null turned into an empty string, so the callback always fires.
     */
    protected void handleResponse(String s) {
        super.onPostExecute(s);
        if (s != null) {
            onTaskCompleted(s);
        }
        else {
            onTaskCompleted("");
        }
    }
}
