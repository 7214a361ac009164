// Stand-in for Google Sign-In's GoogleSignInAccount (play-services-auth is not served here):
// the one local account the stand-in signs in, with the members the forum calls.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String displayName;
    private final String email;
    private final Uri photoUrl;

    GoogleSignInAccount(String displayName, String email, Uri photoUrl) {
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    /** The local account has no photo: null, as for a real account without one. */
    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
