/*
 * Reports a snapshot-save error to the server and, once that request completes, clears the
 * originating SaveSnapshotTask's errorMessage.
 */
package unnamed;

import android.content.Context;

class SaveErrorToastTask extends SaveProgressErrorTask {

    final SaveSnapshotTask saveTask;

    SaveErrorToastTask(SaveSnapshotTask saveTask, Context context, int userId, String errorMessage) {
        super(context, userId, errorMessage);
        this.saveTask = saveTask;
    }

    @Override
    public void onTaskCompleted(String result) {
        saveTask.errorMessage = "";
    }
}
