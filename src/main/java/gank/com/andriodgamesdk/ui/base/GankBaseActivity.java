package gank.com.andriodgamesdk.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Base screen: onCreate sets the layout, then runs initViews, initListener and initData in that
 * order. Clicks of views given to setOnClick go to processClick.
 */
public abstract class GankBaseActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
        initListener();
        initData();
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initListener();

    protected abstract void initData();

    public abstract void processClick(View v);

    protected View findView(int id) {
        return findViewById(id);
    }

    protected void setOnClick(View v) {
        v.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        processClick(v);
    }
}
