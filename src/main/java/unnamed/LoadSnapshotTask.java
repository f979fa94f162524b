/*
 * Reads one mode's saved level from the Play Games snapshot named after the mode, creating the
 * snapshot if it is missing. The level is applied on the UI thread only if it beats the local
 * highest level. The background step lets GameServicesHelper.resolveSnapshot settle conflicts, and
 * falls back to the local current level when no snapshot comes back. Errors are kept in
 * errorMessage and reported after the task finishes.
 */
package unnamed;

import android.os.AsyncTask;

import com.google.android.gms.games.snapshot.Snapshot;

class LoadSnapshotTask extends AsyncTask<Void, Void, Integer> {

    /**
     * Written in the background step and read in onPostExecute; AsyncTask runs those two in that
     * order.
     */
    String errorMessage = "";
    final GameServicesHelper helper;
    final GameMode mode;

    LoadSnapshotTask(GameServicesHelper helper, GameMode mode) {
        this.helper = helper;
        this.mode = mode;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        return loadSnapshotInBackground(voids);
    }

    @Override
    protected void onPostExecute(Integer integer) {
        applyLoadedScore(integer);
    }

    protected Integer loadSnapshotInBackground(Void... voids) {
        try {
            if ((helper.apiClient != null) && helper.apiClient.isConnected()) {
                SnapshotResults.OpenSnapshotResult hintSnapshotResult = Games.Snapshots.open(helper.apiClient, mode.name(), true).await();
                Snapshot snapshot = helper.resolveSnapshot(hintSnapshotResult, 0);
                if (snapshot != null) {
                    byte[] dataArray = snapshot.getSnapshotContents().readFully();
                    return IntByteConverter.fromBytes(dataArray);
                } else {
                    // The fallback returns the local current level, and applyLoadedScore applies
                    // it only if it exceeds the highest level.
                    return LevelManager.getInstance(helper.activity).getCurrentLevel(mode);
                }
            }
        } catch (Exception e) {
            errorMessage = "loadSavedGames: " + e.getMessage();
        }
        // Null when the client is disconnected or an exception occurred; applyLoadedScore then
        // changes nothing.
        return null;
    }

    protected void applyLoadedScore(Integer score) {
        if (errorMessage.length() > 0) {
            new LoadErrorToastTask(this, helper.activity, AppPreferences.getInstance(helper.activity).getUserId(), errorMessage).execute();
        }
        if (score != null && helper.activity != null) {
            int highest = LevelManager.getInstance(helper.activity).getHighestLevel(mode);
            // With a highest of 10, a saved 12 sets the current level to 12 and reloads the view,
            // while a saved 10 or less is ignored.
            if (score > highest) {
                LevelManager.getInstance(helper.activity).setCurrentLevel(mode, score);
                ScenePresenterImpl.getPresenter(mode).loadLevelView(true, false);
            }
        }
    }

}
