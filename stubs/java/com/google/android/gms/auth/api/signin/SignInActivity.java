// Stand-in for the Google Sign-In screen (play-services-auth is not served here): it signs in
// the one local account at once, records it, and returns RESULT_OK to the caller. Needs an
// <activity> entry in the app's manifest.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignIn.prefs(this).edit().putBoolean(GoogleSignIn.KEY_SIGNED_IN, true).apply();
        setResult(RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_SIGNED_IN, true));
        finish();
    }
}
