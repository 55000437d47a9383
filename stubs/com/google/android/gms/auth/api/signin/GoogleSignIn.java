// Stand-in for Google Play services' sign-in entry point, which a game build brings. The account
// that the device has stored is set by the run; there is none at first.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {
    public static GoogleSignInAccount storedAccount;

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        // The context is ignored, unlike in the real lookup.
        return storedAccount;
    }
}
