// Stand-in for Google Play services' OAuth scope, which a game build brings.
package com.google.android.gms.common.api;

public final class Scope {
    /**
     * The URI is discarded here.
     */
    public Scope(String scopeUri) {
    }
}
