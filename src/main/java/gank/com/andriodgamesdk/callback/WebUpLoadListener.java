/*
 * Single callback that receives a Uri through uploadResult.
 */
package gank.com.andriodgamesdk.callback;

import android.net.Uri;

public interface WebUpLoadListener {
    void uploadResult(Uri uri);
}
