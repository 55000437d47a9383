/*
 * Checks that KeyboardListener, while registered, sends the KeyboardManager object one message per
 * change in the keyboard's inset height: OnKeyboardShow with the height as text, OnKeyboardHide
 * with empty text.
 */
package com.solreto.keyboard;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class KeyboardListenerTest {
    @Test
    public void reportsEachChangeOfTheKeyboardHeightWhileRegistered() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        UnityPlayer.messages.clear();
        View content = activity.findViewById(android.R.id.content);

        KeyboardListener.register();
        content.dispatchApplyWindowInsets(imeInsets(500));
        // A layout pass measures no keyboard here and must not contradict the insets.
        content.requestLayout();
        // Runs the posted layout pass now, so any layout callback the listener has fires before
        // the next insets arrive.
        ShadowLooper.idleMainLooper();
        content.dispatchApplyWindowInsets(imeInsets(500));
        content.dispatchApplyWindowInsets(imeInsets(0));
        KeyboardListener.unregister();
        content.dispatchApplyWindowInsets(imeInsets(500));
        KeyboardListener.register();
        content.dispatchApplyWindowInsets(imeInsets(0));
        KeyboardListener.unregister();

        // Trace: 500 gives Show, and the layout pass and the repeated 500 give nothing. 0 gives
        // Hide, and the 500 sent while unregistered gives nothing. After registering again, 0
        // gives a second Hide even though the last report was already a hide.
        assertEquals(3, UnityPlayer.messages.size());
        assertMessage(0, "OnKeyboardShow", "500");
        assertMessage(1, "OnKeyboardHide", "");
        assertMessage(2, "OnKeyboardHide", "");
    }

    private static void assertMessage(int index, String methodName, String message) {
        String[] sent = UnityPlayer.messages.get(index);
        assertEquals("KeyboardManager", sent[0]);
        assertEquals(methodName, sent[1]);
        assertEquals(message, sent[2]);
    }

    private static WindowInsets imeInsets(int bottom) {
        return new WindowInsets.Builder().setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, bottom)).build();
    }
}
