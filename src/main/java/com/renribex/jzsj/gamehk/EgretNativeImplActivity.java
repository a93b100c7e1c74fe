/*
 * Owns the Egret engine for a game activity and passes its script calls on to an
 * EgretEngineInisListener. setExternalInterfaces registers the five handlers on the current
 * engine. Before that, it parks an engine that is already shown in lastNativeAndroid, so
 * getNativeAndroid builds a fresh one. reinitEgert later exits and detaches the parked engine.
 * Every handler reads the listener, so setEgretNativeInitListener must run before the script or
 * the engine fires them.
 */
package com.renribex.jzsj.gamehk;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.renribex.sdkproxy.entity.GameData;
import com.renribex.sdkproxy.entity.PayRes;
import com.renribex.sdkproxy.entity.Role;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the Egret engine. The game script reaches native code through the external interfaces
 * "gamePay", "showCertification", "UploadRole" and "gameData" (JSON messages); the engine reports
 * its state through "@onState".
 */
public abstract class EgretNativeImplActivity extends Activity {
    private static final String TAG = "EgretNativeImpl";
    private EgretNativeAndroid nativeAndroid;
    // An engine whose game was already shown; reinitEgert removes it.
    private EgretNativeAndroid lastNativeAndroid;
    private EgretEngineInisListener egretEngineInisListener;
    private final Gson gson = new Gson();

    /**
     * The engine is created lazily on first use and reused until setExternalInterfaces parks it or
     * setNativeAndroid replaces it.
     */
    protected EgretNativeAndroid getNativeAndroid() {
        if (nativeAndroid == null) {
            nativeAndroid = new EgretNativeAndroid(this);
        }
        return nativeAndroid;
    }

    protected void setNativeAndroid(EgretNativeAndroid nativeAndroid) {
        this.nativeAndroid = nativeAndroid;
    }

    protected void setExternalInterfaces() {
        // A shown engine cannot be added to the page again, so a new game gets a new engine.
        if (nativeAndroid != null && nativeAndroid.getRootFrameLayout().getParent() != null) {
            lastNativeAndroid = nativeAndroid;
            nativeAndroid = null;
        }
        EgretNativeAndroid engine = getNativeAndroid();
        engine.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                try {
                    // Only the "running" state counts as engine ready; other states are ignored,
                    // and malformed JSON is only logged.
                    if ("running".equals(new JSONObject(message).optString("state"))) {
                        egretEngineInisListener.engineCompelte();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "onState " + e.getMessage());
                }
            }
        });
        engine.setExternalInterface("gamePay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Gson maps the script's JSON onto PayRes by field name; the UploadRole and
                // gameData handlers below do the same with Role and GameData.
                egretEngineInisListener.gamePay(gson.fromJson(message, PayRes.class));
            }
        });
        engine.setExternalInterface("showCertification", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                egretEngineInisListener.showCertification();
            }
        });
        engine.setExternalInterface("UploadRole", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                egretEngineInisListener.UploadRole(gson.fromJson(message, Role.class));
            }
        });
        engine.setExternalInterface("gameData", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                egretEngineInisListener.gameData(gson.fromJson(message, GameData.class));
            }
        });
    }

    protected void setEgretNativeInitListener(EgretEngineInisListener listener) {
        egretEngineInisListener = listener;
    }

    /**
     * Does nothing unless setExternalInterfaces parked a shown engine; the old game is exited
     * before its view is detached.
     */
    protected void reinitEgert(Activity activity) {
        if (lastNativeAndroid != null) {
            lastNativeAndroid.exitGame();
            // This is the parent the root had when it was parked; the field is cleared below, so a
            // second call does nothing.
            ViewGroup parent = (ViewGroup) lastNativeAndroid.getRootFrameLayout().getParent();
            parent.removeView(lastNativeAndroid.getRootFrameLayout());
            lastNativeAndroid = null;
        }
    }
}
