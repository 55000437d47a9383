// Stand-in for Google Play services' authorization result, which a game build brings: a server
// auth code with its account, or a PendingIntent to the consent screen where the user must agree.
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Unlike the real result, this one has no access token, ID token or granted scopes.
 */
public final class AuthorizationResult {
    private final String serverAuthCode;
    private final GoogleSignInAccount account;
    private final PendingIntent pendingIntent;

    public AuthorizationResult(String serverAuthCode, GoogleSignInAccount account, PendingIntent pendingIntent) {
        this.serverAuthCode = serverAuthCode;
        this.account = account;
        this.pendingIntent = pendingIntent;
    }

    public boolean hasResolution() {
        return pendingIntent != null;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    public GoogleSignInAccount toGoogleSignInAccount() {
        return account;
    }
}
