// Stand-in for Google Sign-In, which cannot be reached here: a plain sign-in service. The sign-in
// screen's answer carries the chosen account; an answer without one (the user cancelled) fails
// with an ApiException and the status code SIGN_IN_CANCELLED; sign-out forgets the account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static final int SIGN_IN_CANCELLED = 12501;

    static GoogleSignInAccount signedIn;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null
                : (GoogleSignInAccount) data.getSerializableExtra(GoogleSignInAccount.EXTRA_ACCOUNT);
        if (account == null)
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED));
        signedIn = account;
        return new Task<>(account, null);
    }
}
