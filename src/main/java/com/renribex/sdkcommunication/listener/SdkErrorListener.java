/*
 * Declares no callbacks, so implementers have nothing to override.
 */
package com.renribex.sdkcommunication.listener;

public interface SdkErrorListener {
}
