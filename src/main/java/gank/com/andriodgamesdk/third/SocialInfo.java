package gank.com.andriodgamesdk.third;

/**
 * App ids of the social logins.
 */
public class SocialInfo {
    private String wechatAppId;

    public SocialInfo(String wechatAppId) {
        this.wechatAppId = wechatAppId;
    }

    public String getWechatAppId() {
        return wechatAppId;
    }
}
