// Stand-in for Google Sign-In's account (see GoogleSignIn.java). The sign-in screen puts the
// chosen account into its answer under EXTRA_ACCOUNT.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.net.Uri;

import java.io.Serializable;

public class GoogleSignInAccount implements Serializable {
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";

    private final String id;
    private final String displayName;
    private final String email;
    private final String idToken;
    private final String photoUrl;

    public GoogleSignInAccount(String id, String displayName, String email, String idToken, String photoUrl) {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
        this.idToken = idToken;
        this.photoUrl = photoUrl;
    }

    /**
     * With no email this throws, since Account rejects an empty name; the library returns null
     * instead.
     */
    public Account getAccount() {
        return new Account(email, "com.google");
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }
}
