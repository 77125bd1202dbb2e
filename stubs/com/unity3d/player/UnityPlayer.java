// Stand-in for Unity's player, which is not served: it holds the activity Unity runs and prints
// each message handed to Unity, one line each, where the game's scripts would receive it.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("Unity <- " + gameObject + "." + method + "(" + message + ")");
    }
}
