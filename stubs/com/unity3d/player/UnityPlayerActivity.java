// Stand-in for Unity's player activity (the engine's host activity): it only notes itself when created.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    /** The running player activity, set when it is created. */
    public static UnityPlayerActivity unityPlayerActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unity's onCreate also creates and shows a UnityPlayer.
        unityPlayerActivity = this;
    }
}
