/*
 * Stand-in for the support library's fragment-hosting activity base (FragmentActivity), under its
 * callers' name in package unnamed. This app hosts no fragments: no view is created for
 * one, and a request code is refused only where the platform would drop its result (below -1).
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class BaseFragment extends Activity {

    protected boolean mStartedIntentSenderFromFragment;

    protected View dispatchFragmentsOnCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return null;
    }

    protected void checkForValidRequestCode(int requestCode) {
        // FragmentActivity instead refuses any request code that uses more than the lower 16 bits.
        if (requestCode < -1) {
            throw new IllegalArgumentException("Invalid request code " + requestCode);
        }
    }
}
