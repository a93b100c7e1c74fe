/*
 * Runs one in-game purchase for the SDK, choosing between a server-supplied third-party payment
 * page and Google Play billing. pay stores the order and activity, then checkPay posts the order
 * to the payment server. A non-empty "data" object in the reply yields a page URL; the order is
 * recorded and a PostAlert with that URL is shown through the main-thread handler. An empty object
 * hands the order to GooglePayManager, which calls back through GooglePayManagerListener:
 * createOrder records the order, transPay forwards the purchase token to the server, and result
 * callbacks reach the SdkPayListener with code 3, whereas the PayView callbacks use code 1. The
 * nativePay and mActivity fields are shared by all these steps, so pay has to run before any of
 * them.
 */
package gank.com.andriodgamesdk.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renribex.sdkcommunication.GameConfig;
import com.renribex.sdkcommunication.MvUtil;
import com.renribex.sdkcommunication.ToastUtil;
import com.renribex.sdkcommunication.entity.PayParam;
import com.renribex.sdkcommunication.entity.User;
import com.renribex.sdkcommunication.listener.SdkPayListener;

import gank.com.andriodgamesdk.mvp.view.PayView;
import gank.com.andriodgamesdk.pay.NativePay;
import gank.com.andriodgamesdk.pay.google.GooglePayInfo;
import gank.com.andriodgamesdk.pay.google.GooglePayManager;
import gank.com.andriodgamesdk.pay.google.GooglePayManagerListener;
import gank.com.andriodgamesdk.utils.Base64;
import gank.com.andriodgamesdk.utils.GsonUtil;
import gank.com.andriodgamesdk.utils.IpUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Kept as a process-wide singleton, so nativePay, mActivity and ThirdGooglePayUrl hold the most
 * recent pay request; a second pay before the first finishes overwrites them for any callbacks
 * still pending.
 */
public class PayGoogleAlert implements PayView, GooglePayManagerListener {
    private Context mContext;

    public static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 991;

    private static final String FORMAT_SEC_FULL = "yyyy-MM-dd HH:mm:ss";
    private Activity mActivity;
    private PayParam payParam;
    private static final int THIRD_PAY = 666;
    private int currentAge;
    /**
     * Set in checkPay's response from the "phoneError" key and read later by the THIRD_PAY
     * handler, which is why the URL lives in a field instead of travelling in the message.
     */
    private String ThirdGooglePayUrl;
    private GooglePayManager googlePayManager;

    private SdkPayListener mSdkPayListener;
    private NativePay nativePay;
    /**
     * Bound to the main looper because THIRD_PAY is sent from an OkHttp callback thread, and the
     * PostAlert dialog built here has to be created and shown on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == THIRD_PAY) {
                PostAlert postAlert = new PostAlert(mContext);
                postAlert.setActivity(mActivity);
                postAlert.setUrl(ThirdGooglePayUrl);
                postAlert.fromThrildPay(true);
                postAlert.show();
                postAlert.setCancelable(false);
            }
            super.handleMessage(msg);
        }
    };
    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed instance to
     * other threads.
     */
    private static volatile PayGoogleAlert mInstance = null;
    User user;

    private PayGoogleAlert(Context context, SdkPayListener sdkPayListener) {
        this.mContext = context;
        mSdkPayListener = sdkPayListener;
        initData();
    }

    /**
     * Only the first call builds the instance; later calls return it unchanged and ignore their
     * context and listener, so the first listener receives every result.
     */
    public static PayGoogleAlert getInstance(Context context, SdkPayListener sdkPayListener) {
        if (mInstance == null) {
            synchronized (PayGoogleAlert.class) {
                if (mInstance == null) {
                    mInstance = new PayGoogleAlert(context, sdkPayListener);
                }
            }

        }
        return mInstance;
    }


    @Override
    public void showAppInfo() {

    }

    /**
     * Loads the logged-in user from the "currentlogin" preference JSON; the user field is read
     * only by recordPay(PayParam).
     */
    protected void initData() {

        String currentUser = MvUtil.getString(mContext, "currentlogin", "");
        user = GsonUtil.getInstance().parserGsonToObject(currentUser, User.class);


    }


    /**
     * Asks the server whether this order goes to a third-party page. The form carries the game ids
     * plus nativePay's amount, order id, user, role, level and server; the reply's "data" value is
     * parsed a second time as a JSON object, and its size picks the branch. Both branches run on
     * OkHttp's callback thread.
     */
    private void checkPay(Activity context) {

        OkHttpClient client = new OkHttpClient();
        RequestBody boby = new FormBody.Builder()
                .add("appid", GameConfig.APPID)
                .add("channelid", GameConfig.CHANNEL_ID)
                .add("subchid", GameConfig.SUB_CHANNEL)
                .add("ip", IpUtil.getIP(mContext))
                .add("amount", nativePay.getAmount())
                .add("txid", nativePay.getOrderid())
                .add("userId", nativePay.getUid())
                .add("subject", nativePay.getPayname())
                .add("reference", nativePay.getUserdata())
                .add("source_type", "andriod")
                .add("level", nativePay.getLevel())
                .add("serverid", nativePay.getServerid())
                .add("who", nativePay.getRoleid())
                .build();

        Request request = new Request.Builder().url("https://pay.example/androidSdk/pay/AppleSendOrder.php").post(boby).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                JSONObject responseData = JSON.parseObject(json);
                String jsons = responseData.getString("data");
                JSONObject jsonObject = JSON.parseObject(jsons);
                // Any key in data, e.g. {"phoneError":"..."}, sends the order to the third-party
                // page; an empty {} falls through to Google Play.
                if (jsonObject.size() > 0) {
                    ThirdGooglePayUrl = jsonObject.getString("phoneError");
                    recordPay(nativePay, ThirdGooglePayUrl);
                } else {
                    googlePay(context);
                }
            }
        });

    }

    /**
     * Stores the activity for later use, gets the manager with this object as its listener, and
     * calls confirmHistoryPurchase before purchase for nativePay; results come back through the
     * listener methods below.
     */
    private void googlePay(Activity activity) {
        mActivity = activity;
        googlePayManager = GooglePayManager.getInstance(mActivity, this);
        googlePayManager.confirmHistoryPurchase();
        googlePayManager.purchase(activity, nativePay);
    }


    /**
     * Copies name, pay name, order id and amount from the order into a new PayParam.
     */
    private void showPayUiNative(NativePay nativePay) {
        PayParam payParam = new PayParam();
        payParam.setPname(nativePay.getPname());
        payParam.setPayname(nativePay.getPayname());
        payParam.setCporderid(nativePay.getOrderid());
        payParam.setAmone(nativePay.getAmount());
    }

    /**
     * Records a Google Play order on the server with the same form fields as the third-party
     * variant, sending nativePay's uid as deviceid; the response body is not read, and its arrival
     * alone triggers showPayUiNative.
     */
    private void recordPay(NativePay nativePay) {
        OkHttpClient client = new OkHttpClient();
        RequestBody boby = new FormBody.Builder()
                .add("appid", GameConfig.APPID)
                .add("deviceid", nativePay.getUid())
                .add("who", nativePay.getRoleid())
                .add("channelid", GameConfig.CHANNEL_ID)
                .add("amount", nativePay.getAmount())
                .add("wareid", nativePay.getWareid())
                .add("userdata", nativePay.getUserdata())
                .add("txid", nativePay.getOrderid())
                .add("subchid", GameConfig.SUB_CHANNEL)
                .build();

        Request request = new Request.Builder().url("https://pay.example/androidSdk/pay/andriodPay.php").post(boby).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                showPayUiNative(nativePay);
            }
        });

    }

    /**
     * After the order is recorded, the third-party page is shown. The page reads the URL from
     * ThirdGooglePayUrl, not from payUrl.
     */
    private void recordPay(NativePay nativePay, String payUrl) {
        OkHttpClient client = new OkHttpClient();
        RequestBody boby = new FormBody.Builder()
                .add("appid", GameConfig.APPID)
                .add("deviceid", nativePay.getUid())
                .add("who", nativePay.getRoleid())
                .add("channelid", GameConfig.CHANNEL_ID)
                .add("amount", nativePay.getAmount())
                .add("wareid", nativePay.getWareid())
                .add("userdata", nativePay.getUserdata())
                .add("txid", nativePay.getOrderid())
                .add("subchid", GameConfig.SUB_CHANNEL)
                .build();

        Request request = new Request.Builder().url("https://pay.example/androidSdk/pay/andriodPay.php").post(boby).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handler.sendEmptyMessage(THIRD_PAY);
            }
        });

    }

    /**
     * Variant built from a PayParam and the cached user: the user's uid fills both deviceid and
     * who, and wareid and userdata go out empty.
     */
    private void recordPay(PayParam payParam) {
        OkHttpClient client = new OkHttpClient();
        RequestBody boby = new FormBody.Builder()
                .add("appid", GameConfig.APPID)
                .add("deviceid", user.getUid())
                .add("who", user.getUid())
                .add("channelid", GameConfig.CHANNEL_ID)
                .add("amount", payParam.getAmone())
                .add("wareid", "")
                .add("userdata", "")
                .add("txid", payParam.getCporderid())
                .add("subchid", GameConfig.SUB_CHANNEL)
                .build();

        Request request = new Request.Builder().url("https://pay.example/androidSdk/pay/andriodPay.php").post(boby).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
            }
        });

    }


    /**
     * The PayView result methods report with code 1 and drop the incoming code; payCancel(int) is
     * the one that forwards its code.
     */
    @Override
    public void paySuccess(int code, PayParam payParam) {
        mSdkPayListener.paySucess(1, payParam);

    }

    /**
     * Besides notifying the listener, shows the message as a short toast.
     */
    @Override
    public void payFail(int code, String msg) {
        mSdkPayListener.payError(1, msg);
        ToastUtil.showToastShort(mContext, msg);

    }

    @Override
    public void payCancel(int code) {
        mSdkPayListener.payCancel(code);

    }

    /**
     * Entry point; the fields are set before checkPay because its callbacks, the handler and the
     * Google Play listener methods read nativePay and mActivity from fields instead of taking them
     * as arguments.
     */
    public void pay(Activity activity, NativePay nativePay) {
        this.nativePay = nativePay;
        mActivity = activity;
        checkPay(activity);

    }


    /**
     * Takes Unix seconds, not milliseconds: 90 becomes 90000 ms and formats with FORMAT_SEC_FULL
     * as 1 minute 30 seconds past the epoch, in the device's default time zone.
     */
    public String timestampToDate(long timestamp) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMAT_SEC_FULL);
        return simpleDateFormat.format(new Date(timestamp * 1000L));
    }


    /**
     * Google Play errors use code 3, with the status code appended to the message text.
     */
    private void handleError(int statusCode) {
        mSdkPayListener.payError(3, "loadPaymentData failed" + String.format("Error code: %d", statusCode));

    }

    /**
     * GooglePayManagerListener results use code 3, while the PayView results use 1.
     */
    @Override
    public void payCancel() {
        mSdkPayListener.payCancel(3);

    }

    @Override
    public void payError(String msg) {
        mSdkPayListener.payError(3, msg);

    }

    /**
     * Forwards a completed purchase to the server: order and product data from nativePay plus the
     * purchase token are serialized to JSON, Base64-encoded from the default-charset bytes, and
     * posted as the single GooglePay field next to appid and channelid. The reply is only logged;
     * nothing here calls the SDK listener.
     */
    @Override
    public void transPay(String token) {
        GooglePayInfo googlePayInfo = new GooglePayInfo();
        googlePayInfo.setMoney(nativePay.getAmount());
        googlePayInfo.setOrder_id(nativePay.getOrderid());
        googlePayInfo.setPackageName(mContext.getPackageName());
        // timestampToDate expects seconds
        googlePayInfo.setPay_time(timestampToDate(System.currentTimeMillis() / 1000L));
        googlePayInfo.setProduct_id(nativePay.getGoogleProductid());
        Log.e("PayGoogleAlert", googlePayInfo.getProduct_id());
        googlePayInfo.setProduct_name(nativePay.getPayname());
        googlePayInfo.setWho(nativePay.getRoleid());
        googlePayInfo.setLevel(nativePay.getLevel());
        googlePayInfo.setServerid(nativePay.getServerid());
        googlePayInfo.setPurchaseToken(token);
        String strjson = GsonUtil.getInstance().toJson(googlePayInfo);
        byte[] bytes = strjson.getBytes();
        String base64Str = Base64.encode(bytes);
        OkHttpClient client = new OkHttpClient();
        RequestBody boby = new FormBody.Builder().add("appid", GameConfig.APPID)
                .add("channelid", GameConfig.CHANNEL_ID)
                .add("GooglePay", base64Str)
                .build();

        Request request = new Request.Builder().url("https://pay.example/androidSdk/pay/GooglePay.php").post(boby).build();
        Log.e("PayGoogleAlert", "https://pay.example/androidSdk/pay/GooglePay.php");
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("PayGoogleAlert", response.body().string());


            }

        });
    }

    /**
     * Reports success with code 3 and a null PayParam, so listeners get no order details on this
     * path.
     */
    @Override
    public void paySucess() {
        mSdkPayListener.paySucess(3, null);

    }

    /**
     * Records the order using the nativePay stored by pay.
     */
    @Override
    public void createOrder() {
        recordPay(nativePay);
    }

    /**
     * Null until the Google Play branch has run at least once.
     */
    public GooglePayManager getGooglePayManager() {
        return googlePayManager;
    }
}
