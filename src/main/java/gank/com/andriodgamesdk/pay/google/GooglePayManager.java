/*
 * Runs Google Play purchases through one shared billing client. Each public call is wrapped by
 * execute, which runs the step at once when the client is ready, or else queues it and opens a
 * connection; queued steps run in arrival order once setup succeeds. purchase looks up the
 * product, calls createOrder and opens the billing flow; onPurchasesUpdated then hands each token
 * to transPay, consumes it and reports success, cancel or error. confirmHistoryPurchase consumes
 * purchases left owned, and destroy closes the client and drops the instance.
 */
package gank.com.andriodgamesdk.pay.google;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import gank.com.andriodgamesdk.pay.NativePay;
import gank.com.andriodgamesdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wraps the Play Billing client. Callers may be on OkHttp's thread, so every step is moved to the
 * main thread, where the billing client wants its calls and delivers its results. Steps that arrive
 * while the client connects wait for the connection.
 */
public class GooglePayManager implements PurchasesUpdatedListener {
    private static GooglePayManager mInstance;
    /**
     * Used for runOnUiThread and as the host of the billing flow; purchase replaces it with its
     * own activity.
     */
    private Activity mActivity;
    /**
     * Fixed by the first getInstance; listeners passed in later calls are ignored.
     */
    private GooglePayManagerListener mListener;
    private BillingClient billingClient;
    /**
     * Steps waiting for a connection; it is used only on the main thread, so it needs no lock, and
     * a non-empty list means a connection attempt is under way.
     */
    private final List<Runnable> waitSteps = new ArrayList<>();

    private GooglePayManager(Activity activity, GooglePayManagerListener listener) {
        mActivity = activity;
        mListener = listener;
        // setListener(this) sends purchase results to onPurchasesUpdated; the library requires
        // enablePendingPurchases before build.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
    }

    /**
     * Only the first call builds the instance; until destroy, later calls return it unchanged and
     * their arguments go unused.
     */
    public static synchronized GooglePayManager getInstance(Activity activity, GooglePayManagerListener listener) {
        if (mInstance == null) {
            mInstance = new GooglePayManager(activity, listener);
        }
        return mInstance;
    }

    private void execute(final Runnable step) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (billingClient.isReady()) {
                    step.run();
                    return;
                }
                waitSteps.add(step);
                // Only the first waiting step starts a connection: if purchase and
                // confirmHistoryPurchase both arrive before setup, the list grows to 2 and both
                // run in that order after a single setup.
                if (waitSteps.size() > 1) {
                    return;
                }
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        // The list is copied and cleared before anything runs so that, after a
                        // failed setup, it is empty and the next execute starts a fresh connection
                        // instead of waiting behind the size check.
                        List<Runnable> steps = new ArrayList<>(waitSteps);
                        waitSteps.clear();
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            // One payError stands for the whole batch; the queued steps are
                            // dropped, not retried.
                            mListener.payError(billingResult.getDebugMessage());
                            return;
                        }
                        for (Runnable s : steps) {
                            s.run();
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // Only logged; isReady turns false, so the next execute queues its step
                        // and reconnects.
                        LogUtil.e("GooglePayManager", "billing service disconnected");
                    }
                });
            }
        });
    }

    /**
     * Consumes what is still owned from earlier purchases, so the same product can be bought again.
     */
    public void confirmHistoryPurchase() {
        execute(new Runnable() {
            @Override
            public void run() {
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        // Each owned in-app purchase returned is consumed, and nothing is reported
                        // to the listener.
                        for (Purchase purchase : purchases) {
                            consume(purchase);
                        }
                    }
                });
            }
        });
    }

    /**
     * Looks up the Google product, has the order recorded through createOrder, then opens the
     * billing flow; its result comes to onPurchasesUpdated.
     */
    public void purchase(Activity activity, final NativePay nativePay) {
        mActivity = activity;
        execute(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(Collections.singletonList(nativePay.getGoogleProductid()))
                        .setType(BillingClient.SkuType.INAPP).build();
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            mListener.payError(billingResult.getDebugMessage());
                        } else if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                            mListener.payError("商品不存在");
                        } else {
                            // createOrder runs before the billing UI opens, so it fires even when
                            // the player later cancels.
                            mListener.createOrder();
                            // Only one id was asked for, so the first detail is that product;
                            // mActivity is the activity that purchase just set.
                            billingClient.launchBillingFlow(mActivity, BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build());
                        }
                    }
                });
            }
        });
    }

    /**
     * A paid purchase's token goes to the server through transPay before it is consumed.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        // OK with a null list falls through to the last branch and reports payError.
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // transPay comes before consume for each purchase; paySucess follows once, after
                // all of them.
                mListener.transPay(purchase.getPurchaseToken());
                consume(purchase);
            }
            mListener.paySucess();
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            mListener.payCancel();
        } else {
            mListener.payError(billingResult.getDebugMessage());
        }
    }

    private void consume(Purchase purchase) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                // The result is only logged; an item whose consume fails stays owned until
                // confirmHistoryPurchase consumes it.
                LogUtil.e("GooglePayManager", "consume " + billingResult.getResponseCode());
            }
        });
    }

    public void destroy() {
        billingClient.endConnection();
        // Clearing the singleton lets the next getInstance build a new client with new arguments.
        mInstance = null;
    }
}
