package gank.com.andriodgamesdk.third;

import android.content.Context;

/**
 * Keeps the social app ids in the app's preferences.
 */
public class SocialInfoKeeper {
    private static final String PREFERENCES_NAME = "gank_social_info";

    public static void writeSocialInfo(Context context, SocialInfo info) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString("wechat_appid", info.getWechatAppId())
                .apply();
    }
}
