/*
 * Shows a web page full-screen inside a dialog, using a JavaScript-enabled WebView, native boxes
 * for page alerts and a system chooser for page file inputs. Callers set the URL, the activity and
 * the third-party-pay flag before the first show(). That first show() runs onCreate, which reads
 * them to pick the WebViewClient and load the page. show() then stretches the window to the
 * display and, in third-pay mode, applies extra WebView settings and a script bridge whose
 * payclose call closes the dialog. A layout listener resizes the content whenever the soft
 * keyboard changes the visible frame.
 */
package gank.com.andriodgamesdk.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import gank.com.andriodgamesdk.R;
import gank.com.andriodgamesdk.callback.WebUpLoadListener;
import gank.com.andriodgamesdk.pay.third.ThirdWebViewClient;

public class PostAlert extends Dialog implements WebUpLoadListener {
    private WebView mWebView;
    private String url;
    private boolean mThirdPay;
    private Context mContext;
    private Activity activity;
    private View mChildOfContent;
    /**
     * Visible height seen at the last resize. It starts at 0, so the first layout pass always
     * resizes.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams linearLayoutParams;
    private ImageView ivAlertBack;
    /**
     * Pending callbacks from the page's file input, in single-Uri and array form. They stay stored
     * after the chooser opens and can be reached through the getters below.
     */
    private ValueCallback<Uri> uploadFile;
    private ValueCallback<Uri[]> uploadFiles;
    PostWebChromeClient postWebChromeClient;
    /**
     * Request code sent with the chooser intent, so the activity's result for this chooser can be
     * told apart from other results.
     */
    public static final int FILECHOOSER_CHOOSERFILE = 10;

    public PostAlert(Context context) {
        super(context, R.style.dialog);
        mContext = context;
    }

    /**
     * Runs once, from the first show(). mThirdPay, activity and url must already be set, because
     * they decide the client and the page loaded at the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_alert_web);
        LinearLayout linearLayout = findViewById(R.id.content_alert);
        ivAlertBack = findViewById(R.id.iv_alert_back);
        ivAlertBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        mWebView = findViewById(R.id.web_alert);
        // Child index 2 of the content layout is the view whose visible frame and root height
        // drive the keyboard resizing.
        mChildOfContent = linearLayout.getChildAt(2);
        mWebView.getSettings().setJavaScriptEnabled(true);
        postWebChromeClient = new PostWebChromeClient();
        mWebView.setWebChromeClient(postWebChromeClient);
        // Third-pay pages get a ThirdWebViewClient built with the activity. Otherwise every
        // navigation is reloaded in this same WebView and reported as handled.
        if (mThirdPay) {
            ThirdWebViewClient webViewClient = new ThirdWebViewClient(activity, mWebView);
            mWebView.setWebViewClient(webViewClient);
        } else {
            mWebView.setWebViewClient(new WebViewClient() {
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(url);
                            return true;
                        }
                    }
            );
        }
        // Re-checks on every layout pass, so showing or hiding the keyboard adjusts the content
        // height.
        linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                PostAlert.this.possiblyResizeChildOfContent();
            }
        });
        linearLayoutParams = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();
        // The page starts loading here, before show() applies the third-pay settings, because
        // super.show() creates the dialog first.
        mWebView.loadUrl(url);
    }

    /**
     * Compares the visible window frame with the root view height, and counts a gap of more than a
     * quarter of the root height as a keyboard. For example, root 2000 px and visible 1200 px give
     * a gap of 800, which is more than 500, so the layout height becomes 1200. Visible 1900 px
     * gives a gap of 100, so the height returns to 2000.
     */
    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                linearLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // keyboard probably just became hidden
                linearLayoutParams.height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();
            // Storing the new height means later layout passes do nothing until the visible height
            // changes again.
            usableHeightPrevious = usableHeightNow;
        }
    }

    /**
     * Height of the part of the window that stays visible, taken from the window's visible display
     * frame.
     */
    private int computeUsableHeight() {
        Rect rect = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(rect);
        return (rect.bottom - rect.top);
    }

    /**
     * super.show() must run first, because it triggers onCreate, which creates the mWebView used
     * below. Afterwards the window takes the full display width and height, anchored left, with no
     * decor padding, the fullscreen flag and resize-on-input mode.
     */
    @Override
    public void show() {
        super.show();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay();
        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        int height = getContext().getResources().getDisplayMetrics().heightPixels;
        p.gravity = Gravity.LEFT;
        p.width = width;
        p.height = height;

        getWindow().getDecorView().setPadding(0, 0, 0, 0);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().setAttributes(p);//设置生效

        // Extra WebView setup only for third-party pay pages
        if (mThirdPay) {
            // Page scripts reach GameInterface under the name andriod. Only its methods marked
            // @JavascriptInterface can be called.
            mWebView.addJavascriptInterface(new GameInterface(), "andriod");
            WebSettings webSetting = mWebView.getSettings();
            webSetting.setJavaScriptEnabled(true);
            webSetting.setSupportMultipleWindows(true);
            webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
            webSetting.setPluginState(WebSettings.PluginState.ON);

            webSetting.setSupportZoom(true); //支持缩放，默认为true。是下面那个的前提。
            webSetting.setBuiltInZoomControls(true); //设置内置的缩放控件。若为false，则该WebView不可缩放
            webSetting.setDisplayZoomControls(false); //隐藏原生的缩放控件
            webSetting.setTextZoom(100);
            webSetting.setSaveFormData(true);//保存表单数据

            webSetting.setUseWideViewPort(true);//将图片调整到适合webview的大小
            webSetting.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
            // File URLs stay blocked here, and the version-gated calls below also keep file pages
            // from reaching other origins.
            webSetting.setAllowFileAccess(false);

            //支持第三方cookie
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From API 21, mixed content follows compatibility mode and this WebView accepts
                // third-party cookies.
                webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
            }
            // Both file-origin switches exist only from API 16, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webSetting.setAllowFileAccessFromFileURLs(false);
                webSetting.setAllowUniversalAccessFromFileURLs(false);
            }

            webSetting.setAppCacheMaxSize(20 * 1024 * 1024);
            webSetting.setDomStorageEnabled(true);
            webSetting.setDatabaseEnabled(true);

            webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
            // Exceptions from these removals are swallowed, so the rest of the setup still runs.
            try {
                mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
                mWebView.removeJavascriptInterface("accessibility");
                mWebView.removeJavascriptInterface("accessibilityTraversal");
            } catch (Exception e) {
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mWebView.enableSlowWholeDocumentDraw();
            }
        }
    }

    /**
     * Bridge object for third-pay pages. payclose logs and then closes through the overridden
     * dismiss, which blanks the page first.
     */
    private class GameInterface {

        GameInterface() {
        }

        @JavascriptInterface
        public void payclose() {
            Log.e("resPAY", "close");
            PostAlert.this.dismiss();
        }

    }

    public class PostWebChromeClient extends WebChromeClient {
        public PostWebChromeClient() {
            super();
        }

        /**
         * Replaces the WebView's own alert with a non-cancelable native dialog. The page waits
         * until OK confirms the JsResult, and returning true stops the default alert.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult finalJsResult) {
            new AlertDialog.Builder(view.getContext())
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finalJsResult.confirm();
                        }
                    })
                    .setCancelable(false).create().show();
            return true;
        }

        /**
         * These overloads take the single-Uri callback form and all funnel into
         * openFileChooseProcess. The capture argument is ignored.
         */
        public void openFileChooser(ValueCallback<Uri> filePathCallback) {
            openFileChooseProcess(filePathCallback, null);
        }

        public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType) {
            openFileChooseProcess(filePathCallback, acceptType);
        }

        public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
            openFileChooseProcess(filePathCallback, acceptType);
        }

        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            uploadFiles = filePathCallback;
            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            String acceptType = "";
            if (acceptTypes != null && acceptTypes.length > 0) {
                acceptType = acceptTypes[0];
            } else {
                acceptType = null;
            }
            showMenu4InputFile(acceptType);
            return true;
        }
    }

    /**
     * Keeps the single-Uri callback for the later result, then opens the chooser.
     */
    private void openFileChooseProcess(ValueCallback<Uri> filePathCallback, String acceptType) {
        uploadFile = filePathCallback;
        showMenu4InputFile(acceptType);
    }

    private void showMenu4InputFile(String acceptType) {
        chooseFile(acceptType);
    }

    /**
     * Accessors for the pending callbacks, so code that receives the activity result can deliver
     * the URIs and reset the callbacks.
     */
    public ValueCallback<Uri> getUploadFile() {
        return uploadFile;
    }

    public ValueCallback<Uri[]> getUploadFiles() {
        return uploadFiles;
    }

    public void setUploadFile(ValueCallback<Uri> uploadFile) {
        this.uploadFile = uploadFile;
    }

    public void setUploadFiles(ValueCallback<Uri[]> uploadFiles) {
        this.uploadFiles = uploadFiles;
    }

    private void chooseFile(String acceptType) {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(TextUtils.isEmpty(acceptType) ? "image/*" : acceptType);
            activity.startActivityForResult(
                    Intent.createChooser(intent, "File Chooser"),
                    FILECHOOSER_CHOOSERFILE
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Must be set before the first show() for third-pay handling to apply in onCreate as well as
     * in show().
     */
    public void fromThrildPay(boolean thirdPay) {
        mThirdPay = thirdPay;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void uploadResult(Uri uri) {
    }

    /**
     * Dismisses explicitly before the default back handling, so the dialog closes and third-pay
     * pages are blanked even when it is not cancelable.
     */
    @Override
    public void onBackPressed() {
        dismiss();
        super.onBackPressed();
    }

    public PostWebChromeClient getPostWebChromeClient() {
        return postWebChromeClient;
    }

    /**
     * In third-pay mode, empty HTML and then about:blank replace the pay page in the WebView
     * before the window closes.
     */
    @Override
    public void dismiss() {
        // Blank out the page before closing
        if (mThirdPay) {
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.loadUrl("about:blank");
        }

        super.dismiss();
    }
}
