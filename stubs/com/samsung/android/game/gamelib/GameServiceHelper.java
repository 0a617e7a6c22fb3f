// Stand-in for Samsung's game service helper (the device's game performance service): binding answers
// on the main looper, updateGameInfo takes a JSON object of numeric keys with integer values once the
// service is initialised, and what it took is kept in GameServiceHelper.taken for tests.
package com.samsung.android.game.gamelib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GameServiceHelper {
    public interface BindListener {
        void bindCallBack();
    }

    public interface Listener {
        void resultCallBack(int type, int result);

        void systemCallBack(int state);
    }

    public interface ToTGPACallback {
        void totgpa(String info);
    }

    /** Game info JSON the service took, in order. */
    public static final List<String> taken = new ArrayList<>();
    /** What was sent to TGPA callbacks, in order. */
    public static final List<String> tgpaSent = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BindListener bindListener;
    private Listener listener;
    private Activity boundActivity;
    private boolean initialised;

    public void registerBindListener(BindListener listener) {
        bindListener = listener;
    }

    public void registerListener(Listener listener) {
        this.listener = listener;
    }

    /** Binds to the service for this activity; the bind listener hears of it on the main looper. */
    public boolean bind(final Activity activity) {
        if (activity == null) {
            return false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                boundActivity = activity;
                if (bindListener != null) {
                    bindListener.bindCallBack();
                }
            }
        });
        return true;
    }

    /** Succeeds while bound to an activity that is still alive. */
    public boolean init() {
        initialised = boundActivity != null && !boundActivity.isFinishing() && !boundActivity.isDestroyed();
        return initialised;
    }

    /** Takes a JSON object of numeric keys with integer values; false when not initialised or malformed. */
    public boolean updateGameInfo(String json) {
        if (!initialised || json == null) {
            return false;
        }
        try {
            JSONObject info = new JSONObject(json);
            if (info.length() == 0) {
                return false;
            }
            Iterator<String> keys = info.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Integer.parseInt(key);
                if (!(info.get(key) instanceof Integer)) {
                    return false;
                }
            }
        } catch (JSONException | NumberFormatException e) {
            return false;
        }
        taken.add(json);
        return true;
    }

    /** Every tick ms the callback gets the last game info taken; false for a tick of 0 or less. */
    public boolean registerToTGPACallback(final ToTGPACallback callback, final int tick) {
        if (callback == null || tick <= 0) {
            return false;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String info = taken.isEmpty() ? "{}" : taken.get(taken.size() - 1);
                tgpaSent.add(info);
                callback.totgpa(info);
                handler.postDelayed(this, tick);
            }
        }, tick);
        return true;
    }
}
