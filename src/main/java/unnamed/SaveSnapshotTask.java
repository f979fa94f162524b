/*
 * Writes one mode's score into its Play Games snapshot on a background thread. It opens or creates
 * the snapshot, lets GameServicesHelper.resolveSnapshot settle conflicts, writes the score's bytes
 * and commits with an empty metadata change. The status of the open result is returned, but
 * showSaveError ignores it and acts only on errorMessage.
 */
package unnamed;

import android.os.AsyncTask;

import com.google.android.gms.games.snapshot.Snapshot;

class SaveSnapshotTask extends AsyncTask<Void, Void, Integer> {

    final GameServicesHelper helper;
    final GameMode mode;
    final int score;
    /**
     * Non-empty only after an exception in the background step.
     */
    String errorMessage = "";

    SaveSnapshotTask(GameServicesHelper helper, GameMode mode, int score) {
        this.helper = helper;
        this.mode = mode;
        this.score = score;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        return saveScoreInBackground(voids);
    }

    @Override
    protected void onPostExecute(Integer integer) {
        showSaveError(integer);
    }

    protected Integer saveScoreInBackground(Void... voids) {
        try {
            if ((helper.apiClient != null) && helper.apiClient.isConnected()) {
                SnapshotResults.OpenSnapshotResult snapshotResult = Games.Snapshots.open(helper.apiClient, mode.name(), true).await();
                Snapshot snapshot = helper.resolveSnapshot(snapshotResult, 0);
                if (snapshot != null) {
                    // Uses the same int-to-bytes form that LoadSnapshotTask and resolveSnapshot
                    // read with IntByteConverter.fromBytes.
                    byte[] dataArray = IntByteConverter.toBytes(score);
                    snapshot.getSnapshotContents().writeBytes(dataArray);
                    SnapshotMetadataChange change = new SnapshotMetadataChange.Builder().build();
                    Games.Snapshots.commitAndClose(helper.apiClient, snapshot, change).await();
                }
                // Returns the open status even when resolution gave null and nothing was written.
                return snapshotResult.getStatus().getStatusCode();
            }
        } catch (Exception e) {
            // Falls back to toString when the message is null, so the error is still non-empty and
            // gets reported.
            errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
        }
        return null;
    }

    protected void showSaveError(Integer statusCode) {
        if (errorMessage.length() > 0) {
            new SaveErrorToastTask(this, helper.activity, AppPreferences.getInstance(helper.activity).getUserId(), errorMessage).execute();
        }
    }
}
