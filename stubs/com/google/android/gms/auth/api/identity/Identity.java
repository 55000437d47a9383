// Stand-in for Google Play services' identity entry point, which a game build brings.
package com.google.android.gms.auth.api.identity;

import android.app.Activity;

public final class Identity {
    public static AuthorizationClient getAuthorizationClient(Activity activity) {
        // The activity is ignored here.
        return new AuthorizationClient();
    }
}
