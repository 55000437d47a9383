// Stand-in for Google Play services' request to revoke an authorization, which a game build
// brings. The stand-in service answers what the run sets, so it keeps nothing of the request.
package com.google.android.gms.auth.api.identity;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.List;

public final class RevokeAccessRequest {
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Setters discard their arguments; the real builder keeps the account and scopes.
         */
        public Builder setAccount(Account account) {
            return this;
        }

        public Builder setScopes(List<Scope> scopes) {
            return this;
        }

        public RevokeAccessRequest build() {
            return new RevokeAccessRequest();
        }
    }
}
