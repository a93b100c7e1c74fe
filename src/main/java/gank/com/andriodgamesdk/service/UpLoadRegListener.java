/*
 * Declares no methods, so implementing it adds only the type.
 */
package gank.com.andriodgamesdk.service;

public interface UpLoadRegListener {
}
