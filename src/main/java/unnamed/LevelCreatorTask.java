package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.meldarex.loop.GameActivity;
import com.meldarex.loop.R;

public abstract class LevelCreatorTask extends ServerTask {

    public static String callRequestedType = "CallRequested";
    private Context context;
    private int levelId;

    public LevelCreatorTask(Context context, int levelId) {
        this.context = context;
        this.levelId = levelId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... voids) {
        ContentValues nameValuePairs = new ContentValues();
        // Lowercase "levelid", unlike "levelID" in LevelByIdTask. Keep the spelling the endpoint
        // reads.
        nameValuePairs.put("levelid", levelId);
        String posted;
        if (!"release".equals(GameActivity.debugBuildType)) {
            posted = HttpUtils.fetchWithParams(context.getString(R.string.getLevelCreatordebug), nameValuePairs);
        } else {
            posted = HttpUtils.fetchWithParams(context.getString(R.string.getLevelCreator), nameValuePairs);
        }
        return posted;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // A null response is replaced by the no-connection string, so onTaskCompleted never
        // receives null.
        if (result != null) {
            onTaskCompleted(result);
        } else {
            onTaskCompleted(context.getString(R.string.no_internet_connection));
        }
    }
}
