/*
 * Stand-in for Google Play services' pending result (PendingResult: await and result callback),
 * as returned by the games calls in Games and PlayerLookup; a plain local replacement, see README.
 * The stand-in does its work when the call is made, so the result is ready at once.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class PendingResult<R> {

    private final R result;

    PendingResult(R result) {
        this.result = result;
    }

    /** Waits for the result and gives it. */
    public R await() {
        // Returns at once, even on the main thread, where real await() throws.
        return result;
    }

    /** Gives the result to the callback on the main thread. */
    public void setResultListener(ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
