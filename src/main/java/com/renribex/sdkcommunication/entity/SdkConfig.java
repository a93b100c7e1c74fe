/*
 * Extends the proxy SdkConfig with the UI switches, the exit-dialog texts and the orientation.
 * GameApi.sdkInit fills one from gank_config.properties and the ChanelConfig, then hands it to
 * GankSdk.sdkInit.
 */
package com.renribex.sdkcommunication.entity;

/**
 * The SDK's settings: the proxy's strings plus the switches, exit texts and screen orientation
 * ("0" landscape, "1" portrait, as GameConfig).
 */
public class SdkConfig extends com.renribex.sdkproxy.entity.SdkConfig {
    /**
     * sdkInit sets these four switches through Boolean.parseBoolean, so a missing key or any text
     * other than "true" (in any case) gives false.
     */
    private boolean hidetor;
    private boolean release;
    private boolean hideui;
    private boolean isanti;
    /**
     * Built from exit_title, exit_ok and exit_cancel; a missing key leaves that text null.
     */
    private ExitTitle exitTitle;
    /**
     * The string form of the channel's orientation value, so "0" or "1" as in GameConfig.
     */
    private String screenOrentation;

    public boolean isHidetor() {
        return hidetor;
    }

    public void setHidetor(boolean hidetor) {
        this.hidetor = hidetor;
    }

    public boolean isRelease() {
        return release;
    }

    public void setRelease(boolean release) {
        this.release = release;
    }

    public boolean isHideui() {
        return hideui;
    }

    public void setHideui(boolean hideui) {
        this.hideui = hideui;
    }

    public boolean isIsanti() {
        return isanti;
    }

    public void setIsanti(boolean isanti) {
        this.isanti = isanti;
    }

    public ExitTitle getExitTitle() {
        return exitTitle;
    }

    public void setExitTitle(ExitTitle exitTitle) {
        this.exitTitle = exitTitle;
    }

    public String getScreenOrentation() {
        return screenOrentation;
    }

    public void setScreenOrentation(String screenOrentation) {
        this.screenOrentation = screenOrentation;
    }

    /**
     * Immutable after construction: it holds three texts and has no setters.
     */
    public static class ExitTitle {
        private String title;
        private String exit;
        private String cancel;

        public ExitTitle(String title, String exit, String cancel) {
            this.title = title;
            this.exit = exit;
            this.cancel = cancel;
        }

        public String getTitle() {
            return title;
        }

        public String getExit() {
            return exit;
        }

        public String getCancel() {
            return cancel;
        }
    }
}
