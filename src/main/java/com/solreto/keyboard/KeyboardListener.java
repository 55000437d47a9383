/*
 * Reports the on-screen keyboard height in pixels to a Unity object named KeyboardManager, as show
 * and hide messages. register installs one UI-thread listener: a window-insets listener on API 30
 * and later, or a global-layout listener that measures the hidden part of the content view on
 * older versions. Both feed send, which drops repeated heights. unregister removes whichever
 * listener was installed and resets the shared static state.
 */
package com.solreto.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;

import com.unity3d.player.UnityPlayer;

public final class KeyboardListener {

    private static boolean registered;
    /**
     * -1 never equals a real height, so the first measurement after register is always sent.
     */
    private static int lastPx = -1;
    private static View root;
    private static ViewTreeObserver.OnGlobalLayoutListener legacyListener;

    public static void register() {
        // The flag makes repeated calls no-ops until unregister clears it.
        if (registered) return;
        registered = true;

        Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(() -> {
            root = activity.findViewById(android.R.id.content);
            // On API 30+ the insets listener alone reports: the layout fallback would also count a
            // visible navigation bar and contradict it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                root.setOnApplyWindowInsetsListener((v, insets) -> {
                    send(insets.getInsets(WindowInsets.Type.ime()).bottom);
                    // Passing the insets on to the view keeps its default inset handling.
                    return v.onApplyWindowInsets(insets);
                });
                return;
            }
            // Layout-based fallback below API 30: keyboard height is the part of the root view hidden below the visible frame.
            legacyListener = () -> {
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                // For example, a root height of 2000 with a visible frame ending at 1200 reports
                // 800. Negative differences are clamped to 0 and read as hidden.
                send(Math.max(0, root.getRootView().getHeight() - r.bottom));
            };
            root.getViewTreeObserver().addOnGlobalLayoutListener(legacyListener);
        });
    }

    public static void unregister() {
        if (!registered) return;
        registered = false;
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            if (root != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                root.setOnApplyWindowInsetsListener(null);
            }
            if (root != null && legacyListener != null) {
                root.getViewTreeObserver().removeOnGlobalLayoutListener(legacyListener);
            }
            legacyListener = null;
            root = null;
            // The reset makes the next register report the first height even if it equals the last
            // one sent.
            lastPx = -1;
        });
    }

    private static void send(int bottomInset) {
        // Layout passes fire often, so an unchanged height, such as 800 followed by 800, is sent
        // only once.
        if (bottomInset == lastPx) return;
        lastPx = bottomInset;
        if (bottomInset > 0) {
            UnityPlayer.UnitySendMessage("KeyboardManager", "OnKeyboardShow", Integer.toString(bottomInset));
        } else {
            UnityPlayer.UnitySendMessage("KeyboardManager", "OnKeyboardHide", "");
        }
    }
}
