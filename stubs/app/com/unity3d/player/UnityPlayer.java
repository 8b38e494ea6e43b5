// Stand-in for the Unity engine's player view (the engine can't run here): a plain coloured view
// that takes the calls and events the activity hands it and logs each one under the tag "Unity".
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static final String TAG = "Unity";

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(0xFF1565C0);
        setFocusable(true);
        Log.i(TAG, "start");
    }

    /**
     * Only logs, while Unity's UnitySendMessage calls the named method on the named GameObject in
     * the running scene.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, "UnitySendMessage " + gameObject + " " + method + " " + message);
    }

    public void quit() {
        Log.i(TAG, "quit");
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void lowMemory() {
        Log.i(TAG, "lowMemory");
    }

    public void configurationChanged(Configuration newConfig) {
        Log.i(TAG, "configurationChanged " + newConfig);
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.i(TAG, "windowFocusChanged " + hasFocus);
    }

    public boolean injectEvent(InputEvent event) {
        Log.i(TAG, "injectEvent " + event);
        return true;
    }
}
