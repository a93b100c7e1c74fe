/*
 * Runs an H5 payment inside a WebView and reports the result to the rest of the SDK on the default
 * EventBus. initViews reads the order id, amount and subject from the intent and asks the server
 * for a payment page. The reply's URL is loaded in the WebView, and non-http links from that page
 * are handed to an installed app. When the player comes back to this screen, onResume queries the
 * order status. Each outcome posts a MessageEvent (0 success, 1 failure, 2 cancel) and finishes
 * the activity.
 */
package gank.com.andriodgamesdk.ui;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.renribex.sdkcommunication.entity.MessageEvent;

import gank.com.andriodgamesdk.R;
import gank.com.andriodgamesdk.mvp.model.OrderPayRes;
import gank.com.andriodgamesdk.mvp.model.WePayRes;
import gank.com.andriodgamesdk.ui.base.GankBaseActivity;
import gank.com.andriodgamesdk.utils.GsonUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class WebWxPayActivity extends GankBaseActivity {
    private WebView webView;
    private ProgressBar pb;
    private String jobID;
    /**
     * Compared with the statusCode of the order-status reply: "1" means success and "3" means
     * cancel. Every other value, including "2" and "4", is handled as a failure.
     */
    private String PAY_SUCCESS = "1";
    private String PAY_PARAM_HAVENOT_ORDERID = "2";
    private String PAY_NOTFOUND_ORDER = "3";
    private String PAY_ERROR = "4";
    String orderid;
    /**
     * Counts onResume calls; its parity decides when the order status is checked.
     */
    private int resumeCount = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_webwx;
    }

    @Override
    public void initViews() {
        webView = findViewById(R.id.webview);
        pb = findViewById(R.id.progress);
        // JavaScript and DOM storage are enabled for the H5 payment page, and its cache, database
        // and geolocation stores are placed in app-private directories.
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setAppCachePath(this.getDir("appcache", MODE_PRIVATE).getPath());
        settings.setDatabasePath(this.getDir("databases", MODE_PRIVATE).getPath());
        settings.setGeolocationDatabasePath(this.getDir("geolocation", MODE_PRIVATE).getPath());
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webView.setWebViewClient(new GameClient());
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Kept in a field because checkOrderId reads it again later.
        orderid = getIntent().getStringExtra("orderid");
        String amount = getIntent().getStringExtra("amount");
        String subject = getIntent().getStringExtra("subject");
        // The request runs at once from initViews. Its reply loads the page on the UI thread; a
        // failed request is reported as a failed payment.
        transServer(orderid, amount, subject);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private class GameClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Non-http schemes (e.g. the WeChat app link) are handed to an installed app
            if (!url.startsWith("http") && !url.startsWith("https")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // When no app can handle the link, a toast is shown. The link is still consumed by
                // returning true, so the WebView never tries to load it.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(WebWxPayActivity.this, "请先安装微信", Toast.LENGTH_SHORT).show();
                }
                return true;
            } else {
                // Normal http and https pages load inside the WebView.
                return super.shouldOverrideUrlLoading(webView, url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

    }

    Future future;

    /**
     * Looks up the order's payment status and maps the reply onto paySuccess, payCancel or
     * payFail. Each of these posts its event and finishes the activity.
     */
    private void checkOrderId() {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url("https://yxsdk.example/androidSdk/pay/get_order.php?order_id=" + Uri.encode(orderid))
                .get()
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure during the check is reported as a failed payment, not as a
                // cancel.
                payFail();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on OkHttp's callback thread; the body is read once and parsed as JSON into
                // OrderPayRes.
                OrderPayRes orderPayRes = GsonUtil.getInstance().fromJson(response.body().string(), OrderPayRes.class);
                if (orderPayRes.getStatusCode().equals(PAY_SUCCESS)) {
                    paySuccess();
                } else if (orderPayRes.getStatusCode().equals(PAY_NOTFOUND_ORDER)) {
                    payCancel();
                } else {
                    payFail();
                }
            }
        });
    }

    private void paySuccess() {
        Log.e("sdk", "paySuccess");
        // Event code 0 marks success, 1 failure and 2 cancel; whoever subscribes on the default
        // EventBus receives the result.
        EventBus eventBus = EventBus.getDefault();
        MessageEvent messageEvent = new MessageEvent(0, "支付成功");
        eventBus.post(messageEvent);
        finish();
    }

    private void payFail() {
        EventBus eventBus = EventBus.getDefault();
        MessageEvent messageEvent = new MessageEvent(1, "支付失败");
        eventBus.post(messageEvent);
        finish();
    }

    private void payCancel() {
        EventBus eventBus = EventBus.getDefault();
        MessageEvent messageEvent = new MessageEvent(2, "支付取消");
        eventBus.post(messageEvent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every second resume (returning from the payment app) checks the order state
        resumeCount = resumeCount + 1;
        if (resumeCount > 0) {
            if (resumeCount % 2 == 0) {
                checkOrderId();
            }
        }
    }


    /**
     * Requests the payment page for this order with the amount, order id and subject URL-encoded
     * as query parameters.
     */
    private void transServer(String orderid, String amount, String subject) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url("https://yxsdk.example/androidSdk/pay/h5_pay.php?money=" + Uri.encode(amount) + "&out_trade_no=" + Uri.encode(orderid) + "&subject=" + Uri.encode(subject))
                .get()
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // If the payment page cannot be fetched, the request is reported as a failed
                // payment.
                payFail();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                WePayRes wePayRes = GsonUtil.getInstance().fromJson(response.body().string(), WePayRes.class);
                // When the reply has no mweb_url, nothing is loaded and no event is posted, so the
                // screen stays blank.
                if (!TextUtils.isEmpty(wePayRes.getMweb_url())) {
                    // Undoes JSON escaping left in the value: each "\/" becomes "/" and any double
                    // quotes are removed, so a\/b becomes a/b.
                    String url = wePayRes.getMweb_url().replace("\\/", "/").replace("\"", "");
                    // loadUrl has to run on the UI thread, and this callback runs on an OkHttp
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> extraHeaders = new HashMap<>();
                            // A fixed Referer header is sent with this first load of the payment
                            // page.
                            extraHeaders.put("Referer", "https://sdk.example");
                            webView.loadUrl(url, extraHeaders);
                        }
                    });

                }
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void processClick(View v) {

    }
}
