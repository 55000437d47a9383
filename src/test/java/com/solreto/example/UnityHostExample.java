/*
 * Runs the keyboard listener and the Google sign-in bridge once each on a Robolectric activity, so
 * every callback they send toward Unity appears in the printed output instead of being checked.
 * The activity goes into UnityPlayer.currentActivity first because both parts act on it. Keyboard
 * insets are dispatched next, then a silent authorization and a revoke follow, and each answers
 * before it returns because the Task stub is already finished.
 */
package com.solreto.example;

import android.app.Activity;
import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

import com.google.android.gms.auth.api.identity.AuthorizationClient;
import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.solreto.googlesignin.NativeGoogleSignInBridge;
import com.solreto.keyboard.KeyboardListener;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the Unity game's part, with Robolectric in the device's: each message that Unity would
 * receive is printed by the UnityPlayer stand-in. Run it with `mvn -B test -Dtest=UnityHostExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;

        KeyboardListener.register();
        // The device shows the keyboard, then hides it.
        View content = activity.findViewById(android.R.id.content);
        // Expected to print OnKeyboardShow with 840 and then OnKeyboardHide with an empty message,
        // as KeyboardListenerTest shows for 500 and 0.
        content.dispatchApplyWindowInsets(imeInsets(840));
        content.dispatchApplyWindowInsets(imeInsets(0));

        // The sign-in service's answer for one player who has already agreed.
        AuthorizationClient.authorizeResult = new AuthorizationResult(
                "4/server-auth-code", new GoogleSignInAccount("Ada Player", "ada@example.com", "1057"), null);
        // Passing false asks for no consent screen. The preset result has no PendingIntent, so
        // this prints a success with the auth code and player, and the grant it leaves lets the
        // revoke below report access revoked.
        NativeGoogleSignInBridge.authorize("1057-web.apps.googleusercontent.com", false, "GoogleSignIn", "OnAuthorizationResult");
        NativeGoogleSignInBridge.revokeAccess("GoogleSignIn", "OnRevokeResult");

        KeyboardListener.unregister();
    }

    private static WindowInsets imeInsets(int bottom) {
        return new WindowInsets.Builder().setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, bottom)).build();
    }
}
