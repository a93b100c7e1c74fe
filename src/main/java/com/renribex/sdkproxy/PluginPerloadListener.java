/*
 * Callback pair reporting whether a plugin preload finished or failed with a message.
 */
package com.renribex.sdkproxy;

public interface PluginPerloadListener {

    void onPreLoadPluginComplete();

    void onPreLoadError(String msg);
}
