/*
 * Connects Unity script calls to Google Identity authorization on Android, reporting every outcome
 * back to a Unity object as one JSON string. The static entry points hop to the UI thread and hand
 * the work to one headless AuthorizationFragment, which is found by tag or created. The fragment
 * runs one authorize or revoke operation at a time: it stores the caller's callback target, starts
 * the Play services task, and sends the result through finish. When user interaction is needed,
 * the flow pauses until onActivityResult receives the consent screen's result.
 */
package com.solreto.googlesignin;

import android.accounts.Account;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.auth.api.identity.AuthorizationRequest;
import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.RevokeAccessRequest;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class NativeGoogleSignInBridge {
    private static final String FRAGMENT_TAG = "SolreTo.GoogleAuthorizationFragment";

    private NativeGoogleSignInBridge() {
    }

    /**
     * Callers may be on any thread, so fragment work is posted to the UI thread. If there is no
     * Unity activity, failure is reported at once on the calling thread with status 8.
     */
    public static void authorize(String webClientId, boolean interactive, String callbackObject, String callbackMethod) {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            sendFailure(callbackObject, callbackMethod, AuthorizationFragment.STATUS_INTERNAL_ERROR, "Unity activity is unavailable.");
            return;
        }

        activity.runOnUiThread(() -> getFragment(activity).authorize(webClientId, interactive, callbackObject, callbackMethod));
    }

    public static void revokeAccess(String callbackObject, String callbackMethod) {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            sendFailure(callbackObject, callbackMethod, AuthorizationFragment.STATUS_INTERNAL_ERROR, "Unity activity is unavailable.");
            return;
        }

        activity.runOnUiThread(() -> getFragment(activity).revokeAccess(callbackObject, callbackMethod));
    }

    /**
     * Reuses the fragment under FRAGMENT_TAG, so one retained instance holds the in-progress flag
     * and lastAccount across calls. executePendingTransactions attaches a new fragment right away,
     * so getActivity is non-null when authorize or revokeAccess runs on it.
     * commitAllowingStateLoss lets the add go through even after the activity has saved its state.
     */
    private static AuthorizationFragment getFragment(Activity activity) {
        FragmentManager manager = activity.getFragmentManager();
        AuthorizationFragment fragment = (AuthorizationFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new AuthorizationFragment();
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }

        return fragment;
    }

    private static void sendFailure(String callbackObject, String callbackMethod, int statusCode, String message) {
        send(callbackObject, callbackMethod, false, statusCode, message, null, null);
    }

    /**
     * Every key is always written, and null strings become "", so the Unity side never sees a
     * missing field. A null account blanks displayName, email and userId together.
     */
    private static void send(
            String callbackObject,
            String callbackMethod,
            boolean success,
            int statusCode,
            String message,
            String serverAuthCode,
            GoogleSignInAccount account) {
        try {
            JSONObject result = new JSONObject();
            result.put("success", success);
            result.put("statusCode", statusCode);
            result.put("message", message == null ? "" : message);
            result.put("serverAuthCode", serverAuthCode == null ? "" : serverAuthCode);
            result.put("displayName", account == null || account.getDisplayName() == null ? "" : account.getDisplayName());
            result.put("email", account == null || account.getEmail() == null ? "" : account.getEmail());
            result.put("userId", account == null || account.getId() == null ? "" : account.getId());
            UnityPlayer.UnitySendMessage(callbackObject, callbackMethod, result.toString());
        } catch (JSONException exception) {
            // The fallback literal carries only success, statusCode and message. Its code 8
            // matches STATUS_INTERNAL_ERROR.
            UnityPlayer.UnitySendMessage(
                    callbackObject,
                    callbackMethod,
                    "{\"success\":false,\"statusCode\":8,\"message\":\"Failed to serialize Google authorization result.\"}");
        }
    }

    public static final class AuthorizationFragment extends Fragment {
        private static final int AUTHORIZATION_REQUEST_CODE = 9137;
        private static final int STATUS_SIGN_IN_REQUIRED = 4;
        private static final int STATUS_INTERNAL_ERROR = 8;
        private static final int STATUS_DEVELOPER_ERROR = 10;
        private static final int STATUS_CANCELED = 12501;

        /**
         * The same three scopes are requested on authorize and released on revokeAccess.
         */
        private final List<Scope> scopes = Arrays.asList(
                new Scope("openid"),
                new Scope("email"),
                new Scope("profile"));

        /**
         * The callback target of the operation now running. It is overwritten by each accepted
         * call and is not cleared by finish.
         */
        private String callbackObject;
        private String callbackMethod;
        private boolean interactive;
        /**
         * Set true when an operation is accepted and set false only in finish, so at most one
         * authorize or revoke is in flight.
         */
        private boolean operationInProgress;
        /**
         * The account from the last successful authorization in this fragment instance.
         * revokeAccess prefers it over the account Play services stored.
         */
        private GoogleSignInAccount lastAccount;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining the instance keeps the pending operation's callback target and flag alive
            // when the activity is recreated during the consent screen.
            setRetainInstance(true);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Only results started by handleAuthorizationResult with AUTHORIZATION_REQUEST_CODE
            // are handled here.
            if (requestCode != AUTHORIZATION_REQUEST_CODE) {
                return;
            }

            // A back press or a missing data intent is reported as STATUS_CANCELED.
            if (resultCode != Activity.RESULT_OK || data == null) {
                finish(false, STATUS_CANCELED, "Google authorization was canceled.", null, null);
                return;
            }

            try {
                AuthorizationResult result = Identity.getAuthorizationClient(requireActivity())
                        .getAuthorizationResultFromIntent(data);
                finishFromAuthorizationResult(result);
            } catch (ApiException exception) {
                finish(false, exception.getStatusCode(), exception.getMessage(), null, null);
            }
        }

        void authorize(String webClientId, boolean interactive, String callbackObject, String callbackMethod) {
            // A rejected call reports to its own callback and leaves the running operation's
            // stored target untouched.
            if (operationInProgress) {
                sendFailure(callbackObject, callbackMethod, STATUS_DEVELOPER_ERROR, "Another Google authorization operation is in progress.");
                return;
            }

            // A null, empty or whitespace-only client ID, such as "  ", fails with
            // STATUS_DEVELOPER_ERROR before any state changes.
            if (webClientId == null || webClientId.trim().isEmpty()) {
                sendFailure(callbackObject, callbackMethod, STATUS_DEVELOPER_ERROR, "Web client ID is empty.");
                return;
            }

            this.callbackObject = callbackObject;
            this.callbackMethod = callbackMethod;
            this.interactive = interactive;
            this.operationInProgress = true;

            // requestOfflineAccess with the web client ID makes the result carry a server auth
            // code, which finishFromAuthorizationResult requires.
            AuthorizationRequest.Builder builder = AuthorizationRequest.builder()
                    .requestOfflineAccess(webClientId)
                    .setRequestedScopes(scopes);
            // The prompt setting is added only for interactive calls. Non-interactive calls rely
            // on grants that already exist.
            if (interactive) {
                builder.setPrompt(2);
            }

            Identity.getAuthorizationClient(requireActivity())
                    .authorize(builder.build())
                    .addOnSuccessListener(this::handleAuthorizationResult)
                    .addOnFailureListener(this::handleFailure);
        }

        void revokeAccess(String callbackObject, String callbackMethod) {
            if (operationInProgress) {
                sendFailure(callbackObject, callbackMethod, STATUS_DEVELOPER_ERROR, "Another Google authorization operation is in progress.");
                return;
            }

            this.callbackObject = callbackObject;
            this.callbackMethod = callbackMethod;
            this.operationInProgress = true;

            // When this instance has not authorized anyone, it falls back to the account Play
            // services last stored for the app.
            GoogleSignInAccount account = lastAccount != null
                    ? lastAccount
                    : GoogleSignIn.getLastSignedInAccount(requireActivity());
            Account androidAccount = account == null ? null : account.getAccount();
            // Having nothing to revoke counts as success with status 0, so callers can treat
            // revoke as idempotent.
            if (androidAccount == null) {
                finish(true, 0, "No Google authorization grant is stored.", null, null);
                return;
            }

            RevokeAccessRequest request = RevokeAccessRequest.builder()
                    .setAccount(androidAccount)
                    .setScopes(scopes)
                    .build();

            Identity.getAuthorizationClient(requireActivity())
                    .revokeAccess(request)
                    .addOnSuccessListener(ignored -> {
                        // Clearing lastAccount makes a later revoke fall back to the stored Play
                        // services account.
                        lastAccount = null;
                        finish(true, 0, "Google authorization access was revoked.", null, null);
                    })
                    .addOnFailureListener(this::handleFailure);
        }

        private void handleAuthorizationResult(AuthorizationResult result) {
            // A resolution means consent is still needed. Interactive calls launch it, while
            // non-interactive calls fail with STATUS_SIGN_IN_REQUIRED so the caller can retry
            // interactively.
            if (result.hasResolution()) {
                if (!interactive) {
                    finish(false, STATUS_SIGN_IN_REQUIRED, "Google authorization requires user interaction.", null, null);
                    return;
                }

                PendingIntent pendingIntent = result.getPendingIntent();
                if (pendingIntent == null) {
                    finish(false, STATUS_INTERNAL_ERROR, "Google authorization returned an empty resolution.", null, null);
                    return;
                }

                try {
                    // The operation stays in progress here. It completes in onActivityResult,
                    // which must see AUTHORIZATION_REQUEST_CODE.
                    startIntentSenderForResult(
                            pendingIntent.getIntentSender(),
                            AUTHORIZATION_REQUEST_CODE,
                            null,
                            0,
                            0,
                            0,
                            null);
                } catch (IntentSender.SendIntentException exception) {
                    handleFailure(exception);
                }
                return;
            }

            finishFromAuthorizationResult(result);
        }

        private void finishFromAuthorizationResult(AuthorizationResult result) {
            String serverAuthCode = result.getServerAuthCode();
            GoogleSignInAccount account = result.toGoogleSignInAccount();
            // The account is still passed on failure, so the Unity side can get the name and email
            // even when no server auth code came back.
            if (serverAuthCode == null || serverAuthCode.isEmpty()) {
                finish(false, STATUS_INTERNAL_ERROR, "Google authorization did not return a server auth code.", null, account);
                return;
            }

            // lastAccount is stored only on success, which gives revokeAccess a target later.
            lastAccount = account;
            finish(true, 0, "", serverAuthCode, account);
        }

        private void handleFailure(Exception exception) {
            // Play services errors keep their own status code. Any other exception, such as a
            // SendIntentException, becomes STATUS_INTERNAL_ERROR.
            int statusCode = exception instanceof ApiException
                    ? ((ApiException) exception).getStatusCode()
                    : STATUS_INTERNAL_ERROR;
            finish(false, statusCode, exception.getMessage(), null, null);
        }

        private void finish(boolean success, int statusCode, String message, String serverAuthCode, GoogleSignInAccount account) {
            // The flag is cleared before sending, so a Unity handler that starts a new operation
            // right away is accepted.
            operationInProgress = false;
            NativeGoogleSignInBridge.send(callbackObject, callbackMethod, success, statusCode, message, serverAuthCode, account);
        }

        private Activity requireActivity() {
            Activity activity = getActivity();
            if (activity == null) {
                // Thrown when the fragment is no longer attached to an activity, since every
                // Identity client call needs one.
                throw new IllegalStateException("Google authorization fragment is detached.");
            }

            return activity;
        }
    }
}
