// Stand-in for Google Sign-In's GoogleSignInClient (play-services-auth is not served here):
// the sign-in intent opens SignInActivity, which signs in the one local account; signOut
// forgets it. Only the members the forum calls.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return new Intent(context, SignInActivity.class);
    }

    public Task<Void> signOut() {
        GoogleSignIn.prefs(context).edit().remove(GoogleSignIn.KEY_SIGNED_IN).apply();
        return Tasks.forResult(null);
    }
}
