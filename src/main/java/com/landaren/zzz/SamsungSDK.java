/*
 * Hooks the Unity game to Samsung's GameServiceHelper through static state shared by all methods.
 * InitWithThreadIDs creates the helper and binds it to the Unity activity. Only when the bind
 * callback fires does it run init. On success it binds two threads to big cores, sends initial
 * game info and optionally registers a TGPA callback. The static hasInit flag gates the other
 * methods, so their calls are dropped silently until init succeeds.
 */
package com.landaren.zzz;

import android.util.Log;

import com.samsung.android.game.gamelib.GameServiceHelper;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SamsungSDK {
    private static boolean hasInit = false;
    private static GameServiceHelper mGameServiceHelper = null;

    /**
     * A tgpaTick of 0 or less skips the TGPA callback; a positive value is passed through to the
     * helper.
     */
    public static void InitWithThreadIDs(final int unityMainTId, final int renderTId, final int tgpaTick)
    {
        mGameServiceHelper = new GameServiceHelper();
        mGameServiceHelper.registerBindListener(new GameServiceHelper.BindListener() {
            @Override
            public void bindCallBack() {
                // This is the only place that sets hasInit, and it holds init's result.
                hasInit = mGameServiceHelper.init();

                if(!hasInit) {
                    Log.d("SamsungSDK", "SDK init failed!");
                    return;
                }

                Log.d("SamsungSDK", "SDK init success!");

                _InternalBindBigCore(unityMainTId);
                _InternalBindBigCore(renderTId);
                // Sends the initial info using the keys listed in UpdateGameInfo: scene 7, current
                // and target fps 60, level 5, which gives {"4":7,"5":60,"7":60,"83":5}.
                UpdateGameInfo(7, 60, 60, 5);

                if (tgpaTick > 0) {
                    mGameServiceHelper.registerToTGPACallback(new GameServiceHelper.ToTGPACallback() {
                        @Override public void totgpa(String info) {
                            Log.d("SamsungSDK", "TGPA callback : " + info);
                        }
                    }, tgpaTick);
                }
            }
        });
        mGameServiceHelper.bind(UnityPlayerActivity.unityPlayerActivity);

        // This listener is registered after the bind call, and both of its callbacks ignore their
        // arguments.
        mGameServiceHelper.registerListener(new GameServiceHelper.Listener() {
            @Override public void resultCallBack(int type, int result) {

            }

            @Override public void systemCallBack(int state) {
            }
        });
    }

    /**
     * Sends one thread per call; for example, threadID 1234 sends {"51":1234}. The helper's result
     * is only logged.
     */
    static void _InternalBindBigCore(final int threadID)
    {
        if(!hasInit)
            return;

        try {
            // game info key "51": thread to bind to a big core
            JSONObject threadJson = new JSONObject();
            threadJson.put("51", threadID);
            boolean result = mGameServiceHelper.updateGameInfo(threadJson.toString());
            Log.d("SamsungSDK", "BindBigCore Result : " + result + " threadID : " + threadID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Can be called repeatedly as the scene changes, but does nothing before init succeeds. The
     * update's boolean result is logged, not returned to the caller.
     */
    public static void UpdateGameInfo(int sceneId, int curFps, int targetFps, int sceneLevel)
    {
        if(!hasInit)
            return;

        // game info keys: "4" scene id, "5" current fps, "7" target fps, "83" scene level
        JSONObject gameInfo = new JSONObject();
        try {
            gameInfo.put("4", sceneId);
            gameInfo.put("5", curFps);
            gameInfo.put("7", targetFps);
            gameInfo.put("83", sceneLevel);
            boolean result = mGameServiceHelper.updateGameInfo(gameInfo.toString());
            Log.d("SamsungSDK", "updateGameInfo Result : " + result + " sceneId:" + sceneId  + " curFps:" + curFps + " targetFps:" + targetFps + " sceneLevel:" + sceneLevel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
