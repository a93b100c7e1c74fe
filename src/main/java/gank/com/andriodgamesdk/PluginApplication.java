/*
 * Application subclass whose attachBaseContext only defers to the platform default.
 */
package gank.com.andriodgamesdk;

import android.app.Application;
import android.content.Context;

public class PluginApplication extends Application {


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

}
