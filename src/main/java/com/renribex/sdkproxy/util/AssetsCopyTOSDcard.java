/*
 * Copies an app asset out to a file on storage once and tells a preload listener how it went. The
 * asset is looked up under the same name as the target file, so fileName must match an entry in
 * the assets folder.
 */
package com.renribex.sdkproxy.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.renribex.sdkproxy.PluginPerloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsCopyTOSDcard {

    /**
     * Writes the asset fileName to path/fileName. The directory named by path must already exist,
     * since createNewFile throws IOException otherwise, which lands in the catch and reports an
     * error.
     */
    public static void AssetToSD(Context context, String path, String fileName, PluginPerloadListener preloadListener) {
        AssetManager am = context.getAssets();
        File file = new File(path, fileName);
        OutputStream os = null;
        InputStream is = null;
        // When the file is already there nothing happens and neither listener callback fires, so a
        // caller waiting on the listener gets no signal in that case.
        if (!file.exists()) {
            try {
                // The file is created before the asset is opened. If opening or copying then
                // fails, the empty or partial file is deleted, so a later call copies again.
                file.createNewFile();
                is = am.open(fileName);
                os = new FileOutputStream(file);
                int len;
                byte[] buf = new byte[1024];
                // read returns -1 only at end of stream. Each pass writes just the len bytes read,
                // so a last short chunk, say 300 of the 1024, isn't padded.
                while ((len = is.read(buf)) != -1) {
                    os.write(buf, 0, len);
                }
                os.flush();
                preloadListener.onPreLoadPluginComplete();
            } catch (IOException e) {
                file.delete();
                preloadListener.onPreLoadError(e.getMessage());
                e.printStackTrace();
            } finally {
                // Close failures are reported on their own, so one call can deliver
                // onPreLoadPluginComplete followed by onPreLoadError, or two errors.
                try {
                    if (os != null)
                        os.close();
                    if (is != null)
                        is.close();
                } catch (IOException e) {
                    preloadListener.onPreLoadError(e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }
}
