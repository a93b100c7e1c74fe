/*
 * Exit confirmation dialog whose title and button texts come from GameConfig. Confirming, or an
 * onExit from the exit presenter's callback, runs exitSystem. That method stamps the end time,
 * starts a service that uploads the session's start, end and online time, and then tells the
 * SdkExitListener to exit. Cancelling is guarded against double taps, reports cancelExit and
 * dismisses. setSdkExitListener must be called before either button is used, and dismissing the
 * dialog detaches the presenter.
 */
package gank.com.andriodgamesdk.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.renribex.sdkcommunication.GameConfig;
import com.renribex.sdkcommunication.MvUtil;
import com.renribex.sdkcommunication.listener.SdkExitListener;

import gank.com.andriodgamesdk.R;
import gank.com.andriodgamesdk.callback.GanksdkCallbackListener;
import gank.com.andriodgamesdk.mvp.impl.ExitPrensterImpl;
import gank.com.andriodgamesdk.mvp.model.TimeUpLoad;
import gank.com.andriodgamesdk.mvp.view.ExitView;
import gank.com.andriodgamesdk.service.TimeUploadService;
import gank.com.andriodgamesdk.utils.TimeUtil;

import java.util.Date;

/**
 * description：用户游戏退出弹窗
 */
public class GameExitAlert extends BaseAlert implements ExitView {
    private Context mContext;
    private TextView tvExit;
    private TextView tvCancle;
    private TextView tvExitTitle;

    //悬浮窗
    private AssitantFloatAlert assitantFloatDialog;

    //实现退出回调接口
    private SdkExitListener mSdkExitListener;
    private ExitPrensterImpl mExitPrensterImpl;

    /**
     * Milliseconds of the last cancel tap; it stays 0 until the first tap.
     */
    private long lastClickTime;//上次按钮点击时间
    private final int MIN_DELAY_TIME=500;//设置最小的点击时间为500毫秒


    public GameExitAlert(Context context) {
        //传入主题样式
        super(context, GameConfig.CRRENT_SCREEN.equals(GameConfig.SCRREN_LANDSCAPE) ? R.style.dialog_land : R.style.dialog);
        this.mContext=context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sdkexit;
    }

    @Override
    protected void initViews() {
        tvExitTitle=findView(R.id.tv_exit_title);
        tvExit=findView(R.id.tv_exit_exit);
        tvCancle=findView(R.id.tv_exit_no);
        tvExitTitle.setText(GameConfig.EXIT_TITLE);
        tvExit.setText(GameConfig.EXIT_OK);
        tvCancle.setText(GameConfig.EXIT_CANCEL);
    }

    @Override
    protected void initListener() {
        setOnClick(tvExit);
        setOnClick(tvCancle);
        // Registers the dialog as its own dismiss listener, so the onDismiss below runs and
        // detaches the presenter.
        setOnDismissListener(this);
    }



    @Override
    protected void initData() {
         // The presenter's onExit path leads to the same exitSystem as the exit button.
         mExitPrensterImpl=new ExitPrensterImpl(new GanksdkCallbackListener() {
             @Override
             public void onExit(Activity activity) {
                 exitSystem();
                 super.onExit(activity);
             }

             @Override
             public void onError(Activity activity, int code, String msg) {

             }

             @Override
             public void onSucceed(Activity activity, Object result) {

             }
         });
         mExitPrensterImpl.attachView(this);
    }

    @Override
    public void processClick(View v) {
        int id = v.getId();
        // Only the cancel button goes through isFastClick; the exit tap runs every time.
        if (id == R.id.tv_exit_exit) {
            //用户退出
            exitSystem();
        } else if (id == R.id.tv_exit_no) {
            // 取消退出
            if (isFastClick()){
                return;
            }
            mSdkExitListener.cancelExit();
            dismiss();
        }
    }
//当快速点击时直接return
    public boolean isFastClick(){
        // Returns true when less than 500 ms have passed since the previous call; for example,
        // calls at 1000 and 1300 ms differ by 300, so the second is blocked. The stamp is updated
        // even when blocked, so taps 300 ms apart keep being blocked.
        boolean flag=true;
        long currentClickTime=System.currentTimeMillis();
        if((currentClickTime-lastClickTime)>=MIN_DELAY_TIME){
            flag=false;
        }
        lastClickTime=currentClickTime;
        return flag;
    }

    /**
     * 退出操作
     */
    private void exitSystem() {
        //记录游戏结束时间
        int endTime= TimeUtil.getSecondTimestampTwo(new Date());
        GameConfig.GAME_ENDTIME=endTime;
        //用户游戏总在线时长
        TimeUpLoad upLoad=new TimeUpLoad();
        upLoad.setUid(MvUtil.getString(mContext,"uid",""));
        upLoad.setPackagename("gank.com.gank.com.andriodgamesdk");
        upLoad.setStart(GameConfig.GAME_STARTTIME);
        upLoad.setEnd(endTime);
        // Online time is taken from usage statistics between the stored login point and now, for
        // the fixed package name.
        upLoad.setOnline(TimeUtil.getConditionUsageStatsList(mContext,
                MvUtil.getLong(mContext,"loginpointlong"),System.currentTimeMillis(),"gank.com.gank.com.andriodgamesdk"));
        // The upload service is started before the listener's onExit, so the upload is requested
        // before the game is told to exit.
        TimeUploadService.startTimeUp(mContext, upLoad);
        mSdkExitListener.onExit(mContext);
    }

    @Override
    public void dismiss() {
        super.dismiss();

    }



    @Override
    public void exitSccuess() {

    }

    @Override
    public void exitFail() {

    }
    /**
         * 退出按钮监听
         *
         */
    public void setSdkExitListener(SdkExitListener listener) {
               this.mSdkExitListener = listener;
    }

        /**
         * 悬浮球控制
         *
         */
    public void setBaseFloat(AssitantFloatAlert baseFloat) {
          assitantFloatDialog = baseFloat;
    }

    @Override
    public void showAppInfo() {

    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        mExitPrensterImpl.detachView();
        super.onDismiss(dialog);
    }



}
