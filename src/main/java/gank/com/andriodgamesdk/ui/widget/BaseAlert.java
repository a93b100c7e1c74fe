package gank.com.andriodgamesdk.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

/**
 * Base dialog: on show it sets the layout, registers itself as dismiss listener, then runs
 * initViews, initListener and initData in that order. Clicks of views given to setOnClick go to
 * processClick.
 */
public abstract class BaseAlert extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    public BaseAlert(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        setOnDismissListener(this);
        initViews();
        initListener();
        initData();
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initListener();

    protected abstract void initData();

    public abstract void processClick(View v);

    protected <T extends View> T findView(int id) {
        return findViewById(id);
    }

    protected void setOnClick(View v) {
        v.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        processClick(v);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
