/*
 * Fetches cross-promotion settings from the server in the background. It uses the debug endpoint
 * for every build type except "release". The raw response, or the no-connection message when the
 * fetch returns null, goes to the subclass's onTaskCompleted.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.meldarex.loop.GameActivity;
import com.meldarex.loop.R;

public abstract class CrossAdPrefsTask extends ServerTask {

    public static String callRequestedType = "CallRequested";
    private Context context;

    public CrossAdPrefsTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... voids) {
        String url;
        // Because the literal comes first, a null debugBuildType also selects the debug URL
        // instead of throwing.
        if (!"release".equals(GameActivity.debugBuildType)) {
            url = context.getString(R.string.getCrossAdPrefsDebug);
        } else {
            url = context.getString(R.string.getCrossAdPrefsURL);
        }
        return HttpUtils.fetchWithParams(url, null);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // When the fetch fails, the concatenation logs the text "null".
        Log.v("GetCrossAd", "" + result);
        if (result != null) {
            onTaskCompleted(result);
        } else {
            onTaskCompleted(context.getString(R.string.no_internet_connection));
        }
    }
}
