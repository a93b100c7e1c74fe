package gank.com.andriodgamesdk.mvp.model;

/**
 * WeChat H5 pay reply: the page to open.
 */
public class WePayRes {
    private String mweb_url;

    public String getMweb_url() {
        return mweb_url;
    }
}
