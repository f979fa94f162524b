/*
 * Base for background server requests that pass their String response to the abstract
 * onTaskCompleted.
 */
package unnamed;

import android.os.AsyncTask;

public abstract class ServerTask extends AsyncTask<Void, Void, String> {

    public abstract void onTaskCompleted(String result);
}
