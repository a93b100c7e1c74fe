// Stand-in for the Egret Native Android runtime (outside code). It runs no game: initialize keeps
// the url and reports the engine state through the "@onState" interface ({"state":"running"}) on
// the main looper, as the runtime does. callNativeInterface plays the game script's part.
package org.egret.egretnativeandroid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.HashMap;

public class EgretNativeAndroid {
    private final FrameLayout rootFrameLayout;
    private final HashMap<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private String url;

    public EgretNativeAndroid(Context context) {
        rootFrameLayout = new FrameLayout(context);
    }

    public boolean initialize(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        this.url = url;
        new Handler(Looper.getMainLooper()).post(() -> callNativeInterface("@onState", "{\"state\":\"running\"}"));
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void exitGame() {
        url = null;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    /** The game script calling a native interface by name; unknown names are ignored. */
    public void callNativeInterface(String name, String message) {
        INativePlayer.INativeInterface nativeInterface = interfaces.get(name);
        if (nativeInterface != null) {
            nativeInterface.callback(message);
        }
    }

    /** The url of the running game, null before initialize and after exitGame. */
    public String getUrl() {
        return url;
    }
}
