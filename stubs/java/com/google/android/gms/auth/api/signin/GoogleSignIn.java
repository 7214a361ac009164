// Stand-in for Google Sign-In's GoogleSignIn entry point (play-services-auth is not served
// here). It signs in one local account: SignInActivity (started from the client's sign-in
// intent) records the sign-in in the app's preferences and returns it; the client's signOut
// clears it. Only the members the forum calls.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final String PREFS = "google_sign_in_stand_in";
    static final String KEY_SIGNED_IN = "signed_in";
    static final String EXTRA_SIGNED_IN = "signed_in";

    /** The one local account. */
    static final String LOCAL_NAME = "Local user";
    static final String LOCAL_EMAIL = "user@localhost";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context.getApplicationContext());
    }

    /** The local account when it is signed in, otherwise null. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return prefs(context).getBoolean(KEY_SIGNED_IN, false) ? localAccount() : null;
    }

    /** The account the sign-in screen returned; a cancelled or empty result fails with ApiException. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data != null && data.getBooleanExtra(EXTRA_SIGNED_IN, false)) {
            return Tasks.forResult(localAccount());
        }
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static GoogleSignInAccount localAccount() {
        return new GoogleSignInAccount(LOCAL_NAME, LOCAL_EMAIL, null);
    }
}
