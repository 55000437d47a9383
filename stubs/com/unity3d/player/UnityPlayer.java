// Stand-in for Unity's player class, which the Unity engine brings in a game build. It holds the
// game's activity and takes the messages that the plugin sends to C#: each is printed on one line
// and kept, in order, for whoever plays Unity's part to read and clear.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;
    /** Each message as {gameObject, methodName, message}. */
    public static final List<String[]> messages = new ArrayList<>();

    /**
     * Nothing reaches C# here; Unity would call the named method on that object.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + methodName + " " + message);
        messages.add(new String[] {gameObject, methodName, message});
    }
}
