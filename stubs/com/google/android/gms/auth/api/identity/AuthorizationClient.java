// Stand-in for Google Play services' authorization client, which a game build brings. It answers
// what the run sets: a result or a failure for authorize, a failure or success for revokeAccess.
// The consent screen answers through an Intent: the server auth code and the account's fields as
// extras, or a failure status code with its message.
package com.google.android.gms.auth.api.identity;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class AuthorizationClient {
    /**
     * The real client has no such keys; these let tests build a consent answer.
     */
    public static final String EXTRA_SERVER_AUTH_CODE = "serverAuthCode";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_STATUS_CODE = "statusCode";
    public static final String EXTRA_STATUS_MESSAGE = "statusMessage";

    /** What authorize answers: the result where no failure is set. */
    public static AuthorizationResult authorizeResult;
    public static ApiException authorizeFailure;
    /** What revokeAccess answers: success where no failure is set. */
    public static ApiException revokeFailure;

    /**
     * The request is ignored and the task is already finished. The real client sends the request
     * to Play services and completes later.
     */
    public Task<AuthorizationResult> authorize(AuthorizationRequest request) {
        if (authorizeFailure == null && authorizeResult == null) {
            return new Task<>(null, new IllegalStateException("The stand-in service was given no answer."));
        }
        return new Task<>(authorizeResult, authorizeFailure);
    }

    public AuthorizationResult getAuthorizationResultFromIntent(Intent data) throws ApiException {
        if (data.hasExtra(EXTRA_STATUS_CODE)) {
            throw new ApiException(data.getIntExtra(EXTRA_STATUS_CODE, 0), data.getStringExtra(EXTRA_STATUS_MESSAGE));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(
                data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_ID));
        return new AuthorizationResult(data.getStringExtra(EXTRA_SERVER_AUTH_CODE), account, null);
    }

    public Task<Void> revokeAccess(RevokeAccessRequest request) {
        return new Task<>(null, revokeFailure);
    }
}
