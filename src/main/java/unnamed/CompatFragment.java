/*
 * Builds views through the fragment dispatch first, and uses the inherited factory only when that
 * yields null on Honeycomb or later.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public abstract class CompatFragment extends BaseFragment {
    CompatFragment() {}

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View view = dispatchFragmentsOnCreateView(parent, name, context, attrs);
        // Below Honeycomb, a null from the dispatch is returned as it is, without asking the
        // superclass.
        return view == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? super.onCreateView(parent, name, context, attrs) : view;
    }
}
