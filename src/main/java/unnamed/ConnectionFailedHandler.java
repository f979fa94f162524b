/*
 * Reacts to a failed Play Games connection by reading and updating the helper's resolvingError and
 * signInRequested flags. If the user asked to sign in and no resolution is already running, it
 * launches the resolution flow with request code 1. GameServicesHelper.onActivityResult handles
 * that code and reconnects. In every other case it clears the saved connected flag and shows a
 * toast.
 */
package unnamed;

import android.content.IntentSender;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.meldarex.loop.R;

final class ConnectionFailedHandler implements GoogleApiClient.OnConnectionFailedListener {

    private final GameServicesHelper owner;

    private ConnectionFailedHandler(GameServicesHelper owner) {
        this.owner = owner;
    }

    public static GoogleApiClient.OnConnectionFailedListener create(GameServicesHelper owner) {
        return new ConnectionFailedHandler(owner);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // The network-error toast covers two cases: an automatic connect with no sign-in request,
        // and a failure while a resolution is still showing.
        if (!owner.resolvingError && owner.signInRequested) {
            if (result.hasResolution()) {
                try {
                    // The flag is set before launching, so another failure during the flow takes
                    // the toast branch instead of starting a second resolution.
                    owner.resolvingError = true;
                    result.startResolutionForResult(owner.activity, 1);
                } catch (IntentSender.SendIntentException e) {
                    // If the resolution intent can't be sent, the flag is cleared and a fresh
                    // connect begins, which may end up here again.
                    owner.resolvingError = false;
                    owner.apiClient.connect();
                }
            } else {
                AppPreferences.getInstance(owner.activity).setApiConnected(false);
                Toast.makeText(owner.activity, R.string.common_google_play_services_sign_in_failed_title,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            AppPreferences.getInstance(owner.activity).setApiConnected(false);
            Toast.makeText(owner.activity, R.string.common_google_play_services_network_error_title,
                    Toast.LENGTH_LONG).show();
        }
    }
}
