package gank.com.andriodgamesdk.pay.third;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * Client for third-party pay pages: http(s) links stay in the WebView, any other scheme (weixin://,
 * alipays://, ...) is handed to the installed app that opens it.
 */
public class ThirdWebViewClient extends WebViewClient {
    private Activity mActivity;
    private WebView mWebView;

    public ThirdWebViewClient(Activity activity, WebView webView) {
        mActivity = activity;
        mWebView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http")) {
            mWebView.loadUrl(url);
            return true;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(intent);
        } else {
            Toast.makeText(mActivity, "请先安装支付应用", Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
