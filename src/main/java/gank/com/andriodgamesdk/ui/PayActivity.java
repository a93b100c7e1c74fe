/*
 * GankBaseActivity runs initViews, initListener and initData in that order, so payParam is parsed
 * before any click or event can read it. The screen subscribes to EventBus in initData and
 * unsubscribes in onDestroy. The cancel button, the back key and every event each call
 * Delegate.sdkPayListener and then finish.
 */
package gank.com.andriodgamesdk.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renribex.sdkcommunication.entity.MessageEvent;
import com.renribex.sdkcommunication.entity.PayParam;

import gank.com.andriodgamesdk.Delegate;
import gank.com.andriodgamesdk.R;
import gank.com.andriodgamesdk.ui.base.GankBaseActivity;
import gank.com.andriodgamesdk.utils.GsonUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Order screen started by GankSdk.sdkGamePay with the "payParam" JSON. WeChat pay opens
 * WebWxPayActivity, whose EventBus result (0 success, 1 failure, 2 cancel) is handed to
 * Delegate.sdkPayListener with code 1 before this screen closes.
 */
public class PayActivity extends GankBaseActivity {
    private TextView tvPayName;
    private TextView tvPayAmount;
    private TextView tvPayWechat;
    private TextView tvPayCancel;
    private PayParam payParam;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay;
    }

    @Override
    public void initViews() {
        // Touches outside the window do not close the screen, so it closes only through a path
        // that reports to the listener.
        setFinishOnTouchOutside(false);
        tvPayName = (TextView) findView(R.id.tv_pay_name);
        tvPayAmount = (TextView) findView(R.id.tv_pay_amount);
        tvPayWechat = (TextView) findView(R.id.tv_pay_wechat);
        tvPayCancel = (TextView) findView(R.id.tv_pay_cancel);
    }

    @Override
    public void initListener() {
        setOnClick(tvPayWechat);
        setOnClick(tvPayCancel);
    }

    @Override
    public void initData() {
        // The "payParam" extra must hold PayParam JSON, because the getters below read the parsed
        // object directly.
        payParam = GsonUtil.getInstance().fromJson(getIntent().getStringExtra("payParam"), PayParam.class);
        tvPayName.setText(getString(R.string.pay_name, payParam.getPayname()));
        tvPayAmount.setText(getString(R.string.pay_amount, payParam.getAmone()));
        EventBus.getDefault().register(this);
    }

    @Override
    public void processClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_pay_wechat) {
            Intent intent = new Intent(this, WebWxPayActivity.class);
            intent.putExtra("orderid", payParam.getCporderid());
            intent.putExtra("amount", payParam.getAmone());
            intent.putExtra("subject", payParam.getPayname());
            // The order id, amount and subject are passed as separate extras. This screen stays
            // open underneath so that it can receive the pay result event.
            startActivity(intent);
        } else if (id == R.id.tv_pay_cancel) {
            // The cancel button goes through onBackPressed, so it and the system back key report
            // the same payCancel(1).
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        Delegate.sdkPayListener.payCancel(1);
        finish();
    }

    /**
     * WebWxPayActivity posts from OkHttp's thread; MAIN brings the result to the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Any code other than 0 or 1, for example 2, falls through to payCancel.
        if (event.getCode() == 0) {
            Delegate.sdkPayListener.paySucess(1, payParam);
        } else if (event.getCode() == 1) {
            Delegate.sdkPayListener.payError(1, event.getMsg());
        } else {
            Delegate.sdkPayListener.payCancel(1);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering drops EventBus's reference to this finished screen, so no later result is
        // delivered to it.
        EventBus.getDefault().unregister(this);
    }
}
