/*
 * Reports a snapshot-load error to the server and, once that request completes, clears the
 * originating LoadSnapshotTask's errorMessage.
 */
package unnamed;

import android.content.Context;

class LoadErrorToastTask extends SaveProgressErrorTask {

    final LoadSnapshotTask loadTask;

    LoadErrorToastTask(LoadSnapshotTask loadTask, Context context, int userId, String errorMessage) {
        super(context, userId, errorMessage);
        this.loadTask = loadTask;
    }

    @Override
    public void onTaskCompleted(String result) {
        loadTask.errorMessage = "";
    }
}
