/*
 * Plain holder of two int settings that stay 0 until set; assit_showing can only be written, while
 * orientation can be written and read.
 */
package com.renribex.sdkproxy.config;

/**
 * Game-side SDK settings. scrren_oritentation uses Android's ActivityInfo numbers
 * (0 landscape, 1 portrait).
 */
public class SdkConfig {
    private int assit_showing;
    private int scrren_oritentation;

    public void setAssit_showing(int assit_showing) {
        this.assit_showing = assit_showing;
    }

    public int getScrren_oritentation() {
        return scrren_oritentation;
    }

    public void setScrren_oritentation(int scrren_oritentation) {
        this.scrren_oritentation = scrren_oritentation;
    }
}
