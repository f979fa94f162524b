/*
 * When Firebase issues a new instance ID token, sends it to the server for the signed-in user and,
 * once the upload task completes, stores it as the saved FCM id.
 */
package com.meldarex.loop.services;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import unnamed.AppPreferences;
import unnamed.UpdateFcmTask;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    final String tag = "Link Me";

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        sendRegistrationToServer(refreshedToken);
    }
    private void sendRegistrationToServer(final String token){
        // Only runs when a user id above zero is saved.
        if(AppPreferences.getInstance(this).getUserId()>0){
            // Skips null tokens and tokens equal to the saved FCM id, so an unchanged token is not
            // sent again.
            if(token!=null && !token.equals(AppPreferences.getInstance(this).getFcmId())){
                new UpdateFcmTask(this, AppPreferences.getInstance(this).getUserId(), token){
                    @Override
                    public void onTaskCompleted(String result) {
                        // Saves the token without checking result, so a later refresh with this
                        // same token is skipped by the check above.
                        AppPreferences.getInstance(MyFirebaseInstanceIDService.this).setFcmId(token);
                    }
                }.execute();

            }
        }
    }
}
