// Stand-in for Google Play services' authorization request, which a game build brings. The
// stand-in service answers what the run sets, so it keeps nothing of the request.
package com.google.android.gms.auth.api.identity;

import com.google.android.gms.common.api.Scope;

import java.util.List;

public final class AuthorizationRequest {
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Each setter ignores its argument; the real builder keeps it in the request.
         */
        public Builder requestOfflineAccess(String serverClientId) {
            return this;
        }

        public Builder setRequestedScopes(List<Scope> scopes) {
            return this;
        }

        public Builder setPrompt(int prompt) {
            return this;
        }

        public AuthorizationRequest build() {
            return new AuthorizationRequest();
        }
    }
}
