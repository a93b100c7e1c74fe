/*
 * Checks AssetToSD by having a listener record every callback in order. The first call copies the
 * asset byte for byte and reports complete. A second call onto an existing file leaves that file
 * alone and reports nothing at all. An asset that does not exist reports an error and leaves no
 * file, so repeating that call reports the error again.
 */
package com.renribex.sdkproxy.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.renribex.sdkproxy.PluginPerloadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AssetsCopyTOSDcardTest {
    private final List<String> told = new ArrayList<>();
    private final PluginPerloadListener listener = new PluginPerloadListener() {
        @Override
        public void onPreLoadPluginComplete() {
            told.add("complete");
        }

        @Override
        public void onPreLoadError(String msg) {
            told.add("error");
        }
    };

    @Test
    public void copiesAnAssetOnceAndReportsAMissingOne() throws Exception {
        // The files directory serves as the target directory for every call below.
        Context context = RuntimeEnvironment.getApplication();
        String dir = context.getFilesDir().getPath();
        File copy = new File(dir, "realname.properties");
        AssetsCopyTOSDcard.AssetToSD(context, dir, "realname.properties", listener);
        assertEquals(List.of("complete"), told);
        byte[] asset = context.getAssets().open("realname.properties").readAllBytes();
        // The copy is compared with the asset read directly, so any change to the bytes fails the
        // test.
        assertArrayEquals(asset, Files.readAllBytes(copy.toPath()));

        // Overwriting the copy with "kept" shows whether the second call copies again.
        Files.write(copy.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        AssetsCopyTOSDcard.AssetToSD(context, dir, "realname.properties", listener);
        // The list is unchanged, so finding the file already present produces neither complete nor
        // error.
        assertEquals(List.of("complete"), told);
        assertEquals("kept", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));

        AssetsCopyTOSDcard.AssetToSD(context, dir, "plugin_missing.apk", listener);
        assertEquals(List.of("complete", "error"), told);
        // a failed copy leaves no file behind, so the next call tries again
        assertFalse(new File(dir, "plugin_missing.apk").exists());
        AssetsCopyTOSDcard.AssetToSD(context, dir, "plugin_missing.apk", listener);
        // A second error shows that the failed attempt was not remembered as done.
        assertEquals(List.of("complete", "error", "error"), told);
    }
}
