/*
 * Validates request codes with checkForValidRequestCode before starting an activity or intent
 * sender for a result. The check is skipped when the start came from a fragment.
 */
package unnamed;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

public abstract class RequestCodeActivity extends CompatFragment {
	
	protected RequestCodeActivity() {
	}

	protected boolean mStartedActivityFromFragment;

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		// Request codes are only validated when not started from a fragment
		if (!mStartedActivityFromFragment) {
			// A code of -1 means no result is requested, so it is passed through unchecked.
			if (requestCode != -1) {
				checkForValidRequestCode(requestCode);
			}
		}
		super.startActivityForResult(intent, requestCode, options);
	}

	@Override
	public void startIntentSenderForResult(IntentSender intent, int requestCode,
										   Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options)
			throws IntentSender.SendIntentException {
		// Intent senders use their own inherited flag, separate from mStartedActivityFromFragment.
		if (!mStartedIntentSenderFromFragment) {
			if (requestCode != -1) {
				checkForValidRequestCode(requestCode);
			}
		}
		super.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask,
				flagsValues, extraFlags, options);
	}

}
