// Stand-in for Google Play services' signed-in account, which a game build brings.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {
    private final String displayName;
    private final String email;
    private final String id;

    /**
     * The real account has no public constructor; Play services creates it.
     */
    public GoogleSignInAccount(String displayName, String email, String id) {
        this.displayName = displayName;
        this.email = email;
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    /** The device's Google account of this email, or null without one. */
    public Account getAccount() {
        return email == null || email.isEmpty() ? null : new Account(email, "com.google");
    }
}
