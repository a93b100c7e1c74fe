/*
 * Loads the realname.properties asset into a Properties object for the caller to query.
 */
package com.renribex.jzsj.gamehk.util;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the real-name switches is_vertil / is_vertil_sdk from the asset realname.properties.
 */
public class ProperLoad {

    public static Properties loadRealnameProperties(Context context) {
        Properties properties = new Properties();
        try {
            InputStream is = context.getAssets().open("realname.properties");
            try {
                properties.load(is);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            Log.e("ProperLoad", "realname.properties " + e.getMessage());
        }
        return properties;
    }
}
