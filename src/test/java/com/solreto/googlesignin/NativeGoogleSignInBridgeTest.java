/*
 * Checks the JSON that NativeGoogleSignInBridge sends to Unity for authorize and revokeAccess.
 * Each test sets the static answers of the Play services stubs, calls the bridge and then takes
 * exactly one message from UnityPlayer.messages. Because the Task stub finishes at once, silent
 * calls answer before they return. An interactive call that gets a consent PendingIntent sends
 * nothing until the test hands a result to the bridge's fragment. All of this state is static, so
 * setUp resets it before each test.
 */
package com.solreto.googlesignin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.auth.api.identity.AuthorizationClient;
import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeGoogleSignInBridgeTest {
    private static final String CLIENT_ID = "1057-web.apps.googleusercontent.com";
    private static final GoogleSignInAccount PLAYER = new GoogleSignInAccount("Ada Player", "ada@example.com", "1057");

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // These fields are static and would otherwise keep an answer or a stored account from the
        // previous test.
        UnityPlayer.messages.clear();
        AuthorizationClient.authorizeResult = null;
        AuthorizationClient.authorizeFailure = null;
        AuthorizationClient.revokeFailure = null;
        GoogleSignIn.storedAccount = null;
    }

    @Test
    public void silentAuthorizationWithConsentGivenSendsServerAuthCodeAndAccount() throws Exception {
        // A code and account with no PendingIntent means consent was already given, so even a
        // silent call succeeds.
        AuthorizationClient.authorizeResult = new AuthorizationResult("4/code", PLAYER, null);
        NativeGoogleSignInBridge.authorize(CLIENT_ID, false, "GoogleSignIn", "OnAuthorizationResult");

        JSONObject result = takeMessage("GoogleSignIn", "OnAuthorizationResult");
        assertTrue(result.getBoolean("success"));
        assertEquals(0, result.getInt("statusCode"));
        assertEquals("4/code", result.getString("serverAuthCode"));
        assertPlayer(result);
    }

    @Test
    public void interactiveAuthorizationEndsWithTheConsentScreensAnswer() throws Exception {
        // A result with only a PendingIntent means consent is still needed. With interactive true
        // the bridge waits for the fragment instead of answering, which is why no message is sent
        // yet.
        AuthorizationClient.authorizeResult = new AuthorizationResult(null, null,
                PendingIntent.getActivity(activity, 0, new Intent("consent"), PendingIntent.FLAG_IMMUTABLE));
        NativeGoogleSignInBridge.authorize(CLIENT_ID, true, "GoogleSignIn", "OnAuthorizationResult");
        assertTrue(UnityPlayer.messages.isEmpty());

        // A second request made while the first one waits is rejected at its own callback with 10.
        // The first request stays pending, because the consent answer below still reaches
        // OnAuthorizationResult.
        NativeGoogleSignInBridge.authorize(CLIENT_ID, true, "Other", "OnSecond");
        assertStatus(takeMessage("Other", "OnSecond"), 10, "Another Google authorization operation is in progress.");

        // The stub's getAuthorizationResultFromIntent turns these extras into a result, so the
        // bridge sees the consented code and the same player.
        consentAnswer(Activity.RESULT_OK, new Intent()
                .putExtra(AuthorizationClient.EXTRA_SERVER_AUTH_CODE, "4/consented")
                .putExtra(AuthorizationClient.EXTRA_DISPLAY_NAME, PLAYER.getDisplayName())
                .putExtra(AuthorizationClient.EXTRA_EMAIL, PLAYER.getEmail())
                .putExtra(AuthorizationClient.EXTRA_ID, PLAYER.getId()));
        JSONObject result = takeMessage("GoogleSignIn", "OnAuthorizationResult");
        assertTrue(result.getBoolean("success"));
        assertEquals("4/consented", result.getString("serverAuthCode"));
        assertPlayer(result);

        NativeGoogleSignInBridge.authorize(CLIENT_ID, true, "GoogleSignIn", "OnAuthorizationResult");
        // RESULT_CANCELED with no data becomes status 12501, and there is no Intent to read.
        consentAnswer(Activity.RESULT_CANCELED, null);
        assertStatus(takeMessage("GoogleSignIn", "OnAuthorizationResult"), 12501, "Google authorization was canceled.");

        NativeGoogleSignInBridge.authorize(CLIENT_ID, true, "GoogleSignIn", "OnAuthorizationResult");
        // RESULT_OK alone is not enough here: the status extra makes the stub throw
        // ApiException(16), and its code and message pass through unchanged.
        consentAnswer(Activity.RESULT_OK, new Intent()
                .putExtra(AuthorizationClient.EXTRA_STATUS_CODE, 16)
                .putExtra(AuthorizationClient.EXTRA_STATUS_MESSAGE, "Consent failed."));
        assertStatus(takeMessage("GoogleSignIn", "OnAuthorizationResult"), 16, "Consent failed.");
    }

    @Test
    public void earlyRejectionsReachTheirCallback() throws Exception {
        // A client id of only whitespace counts as empty. The activity is present here, so only
        // this check can fail.
        NativeGoogleSignInBridge.authorize(" ", false, "GoogleSignIn", "OnAuthorizationResult");
        assertStatus(takeMessage("GoogleSignIn", "OnAuthorizationResult"), 10, "Web client ID is empty.");

        // Without an activity both calls fail with 8, and each failure reaches the callback it was
        // given.
        UnityPlayer.currentActivity = null;
        NativeGoogleSignInBridge.authorize(CLIENT_ID, false, "GoogleSignIn", "OnAuthorizationResult");
        assertStatus(takeMessage("GoogleSignIn", "OnAuthorizationResult"), 8, "Unity activity is unavailable.");
        NativeGoogleSignInBridge.revokeAccess("GoogleSignIn", "OnRevokeResult");
        assertStatus(takeMessage("GoogleSignIn", "OnRevokeResult"), 8, "Unity activity is unavailable.");
    }

    @Test
    public void authorizationFailuresCarryTheirStatus() throws Exception {
        AuthorizationClient.authorizeResult = new AuthorizationResult(null, null,
                PendingIntent.getActivity(activity, 0, new Intent("consent"), PendingIntent.FLAG_IMMUTABLE));
        // This is the same consent-only result as before, but the call is silent: the bridge
        // cannot show a screen, so it fails at once with 4 instead of waiting.
        NativeGoogleSignInBridge.authorize(CLIENT_ID, false, "GoogleSignIn", "OnAuthorizationResult");
        assertStatus(takeMessage("GoogleSignIn", "OnAuthorizationResult"), 4, "Google authorization requires user interaction.");

        // An empty code fails with 8, yet the JSON still carries the player's fields, as
        // assertPlayer checks.
        AuthorizationClient.authorizeResult = new AuthorizationResult("", PLAYER, null);
        NativeGoogleSignInBridge.authorize(CLIENT_ID, false, "GoogleSignIn", "OnAuthorizationResult");
        JSONObject result = takeMessage("GoogleSignIn", "OnAuthorizationResult");
        assertStatus(result, 8, "Google authorization did not return a server auth code.");
        assertPlayer(result);

        // authorizeResult still holds the previous answer. The failure wins because the Task stub
        // calls only the failure listener when a failure is set.
        AuthorizationClient.authorizeFailure = new ApiException(7, "Network error.");
        NativeGoogleSignInBridge.authorize(CLIENT_ID, false, "GoogleSignIn", "OnAuthorizationResult");
        assertStatus(takeMessage("GoogleSignIn", "OnAuthorizationResult"), 7, "Network error.");
    }

    @Test
    public void revokeAccessRevokesTheLastGrantOrTheStoredAccount() throws Exception {
        // With no grant and no stored account, revoking still reports success, only with a
        // different message.
        NativeGoogleSignInBridge.revokeAccess("GoogleSignIn", "OnRevokeResult");
        assertRevoked("No Google authorization grant is stored.");

        AuthorizationClient.authorizeResult = new AuthorizationResult("4/code", PLAYER, null);
        NativeGoogleSignInBridge.authorize(CLIENT_ID, false, "GoogleSignIn", "OnAuthorizationResult");
        takeMessage("GoogleSignIn", "OnAuthorizationResult");
        // After a silent grant, the revoke uses that grant and forgets it, so the second revoke
        // finds nothing again.
        NativeGoogleSignInBridge.revokeAccess("GoogleSignIn", "OnRevokeResult");
        assertRevoked("Google authorization access was revoked.");
        NativeGoogleSignInBridge.revokeAccess("GoogleSignIn", "OnRevokeResult");
        assertRevoked("No Google authorization grant is stored.");

        // With no grant left, the bridge falls back to the device's stored account.
        GoogleSignIn.storedAccount = PLAYER;
        NativeGoogleSignInBridge.revokeAccess("GoogleSignIn", "OnRevokeResult");
        assertRevoked("Google authorization access was revoked.");

        // storedAccount is still PLAYER, so the revoke is attempted and the stub's failure 17
        // comes back with success false.
        AuthorizationClient.revokeFailure = new ApiException(17, "API not connected.");
        NativeGoogleSignInBridge.revokeAccess("GoogleSignIn", "OnRevokeResult");
        assertStatus(takeMessage("GoogleSignIn", "OnRevokeResult"), 17, "API not connected.");
    }

    /** Delivers the consent screen's answer to the bridge's fragment, as Android does. */
    private void consentAnswer(int resultCode, Intent data) {
        // The tag and request code 9137 are the ones the bridge is expected to use. If no fragment
        // has this tag, findFragmentByTag returns null and the call throws NullPointerException.
        activity.getFragmentManager().findFragmentByTag("SolreTo.GoogleAuthorizationFragment")
                .onActivityResult(9137, resultCode, data);
    }

    private void assertRevoked(String message) throws Exception {
        JSONObject result = takeMessage("GoogleSignIn", "OnRevokeResult");
        assertTrue(result.getBoolean("success"));
        assertEquals(message, result.getString("message"));
    }

    private static void assertStatus(JSONObject result, int statusCode, String message) throws Exception {
        assertFalse(result.getBoolean("success"));
        assertEquals(statusCode, result.getInt("statusCode"));
        assertEquals(message, result.getString("message"));
    }

    private static void assertPlayer(JSONObject result) throws Exception {
        assertEquals("Ada Player", result.getString("displayName"));
        assertEquals("ada@example.com", result.getString("email"));
        assertEquals("1057", result.getString("userId"));
    }

    /** The one message that Unity received, sent to gameObject.methodName. */
    private static JSONObject takeMessage(String gameObject, String methodName) throws Exception {
        // Exactly one message must be waiting, so every bridge call in these tests must send one
        // and only one answer. remove(0) leaves the list empty for the next call.
        assertEquals(1, UnityPlayer.messages.size());
        String[] message = UnityPlayer.messages.remove(0);
        assertEquals(gameObject, message[0]);
        assertEquals(methodName, message[1]);
        // The third element is the JSON text that the C# callback would parse.
        return new JSONObject(message[2]);
    }
}
