// Stand-in for the Egret runtime's INativePlayer (outside code): only the callback type that
// EgretNativeAndroid.setExternalInterface takes.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}
