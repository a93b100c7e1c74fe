/*
 * Shows a draggable floating logo in its own window through WindowManager and swaps it for an
 * expanded panel when tapped. Subclasses supply both views and receive hooks. The constructor
 * builds the window parameters, the hide timer and then the views, so the subclass's getLogoView
 * and getRightView run before the subclass's own constructor body. Touches on either view share
 * one listener: down records coordinates, move drags once travel passes a quarter of the logo
 * width, and up animates the logo back to the right edge and then starts a 500 ms timer that asks
 * the subclass to shrink it.
 */
package gank.com.andriodgamesdk.ui.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.renribex.sdkcommunication.GameConfig;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class BaseCircleDialog {
    public static final int LEFT = 0, RIGHT = 1;

    /**
     * Only RIGHT is ever assigned to mHintLocation, so the logo starts on the right edge and every
     * snap-back returns it there.
     */
    private int mDefaultLocation = RIGHT, mHintLocation = RIGHT;

    /**
     * Either an Activity or another Context; initFloatWindow picks the window manager and window
     * type from which it is.
     */
    private Context mActivity;
    private WindowManager wManager;
    private WindowManager.LayoutParams wmParams;

    private View leftView, rightView;
    private CircleImageView logoView;
    private CountDownTimer mHideTimer;

    /**
     * Display width in pixels, read once in initFloatWindow; it is the snap-back target x and the
     * scale of the drag ratio.
     */
    private int mScreenWidth;

    /**
     * The finger's offset inside the touched view at down, its raw screen position at down, and
     * its latest raw screen position; the travel between the last two decides drag versus tap.
     */
    private float mXInView, mYinview, mXDownInScreen, mYDownInScreen, mXInScreen, mYInScreen;
    private Interpolator mLinearInterpolator = new LinearInterpolator();

    /**
     * Set once a move passes the drag threshold and while position updates run; it makes openMenu
     * return early and keeps the hide timer from shrinking the logo.
     */
    private boolean isDraging = false;

    /**
     * Shared by the logo and the panel, so a gesture on either view drives the same state.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    floatEventDown(event);
                    break;

                case MotionEvent.ACTION_MOVE:
                    floatEventMove(event);
                    break;

                case MotionEvent.ACTION_UP:
                // CANCEL is handled like UP, so an interrupted gesture still snaps the logo back.
                case MotionEvent.ACTION_CANCEL:
                    floatEventUp();

                    break;
            }
            // Returning true for every action keeps the move and up events of the gesture coming
            // to this listener.
            return true;
        }
    };

    protected BaseCircleDialog(Context context) {
        this.mActivity = context;

        // Posts run on the main thread, where the window layout updates are made.
        smoothHandler = new Handler(Looper.getMainLooper());

        // Order matters: wmParams and mHideTimer must exist before the views are built and given
        // the touch listener that uses them.
        initFloatWindow();
        initTimer();
        initFloatView();
    }

    public Context getContext(){
        return mActivity;
    }

    /******************************************************************************************
     ** 抽象方法
     *******************************************************************************************/
    /**
     * @param mInflater
     * @param touListener 最外层window view 的touch事件，设置给展开的view
     * @return 展开的view
     */
    protected abstract View getRightView(LayoutInflater mInflater, View.OnTouchListener touListener);

    /**
     * //展开的view被关闭
     */
    protected abstract void leftOrRightViewClosed(CircleImageView dialog);

    /**
     * //展开的view展开了
     */
    protected abstract void rightViewOpened(View dialog);

    /**
     * @param logoView, 拖动logo的过程，此方法被重复调用
     * @param isDraging 移动过程中of true, 抬起手指此参数为false
     */
    protected abstract void dragingLogoViewOffset(CircleImageView logoView, boolean isDraging, boolean isSmoothUp, float radio);

    protected abstract CircleImageView getLogoView(LayoutInflater mInflater);

    /**
     * Called when the hide countdown finishes while the panel is closed and no drag is underway.
     */
    protected abstract void shrinkRightLogoView(CircleImageView dialog);

    /**
     * Called at the end of dismiss, after the showing window has been removed.
     */
    protected abstract void onDestoryed();

    private void initFloatView() {
        LayoutInflater inflater = LayoutInflater.from(mActivity);

        // Both hooks run inside the base constructor, before any subclass field initializer or
        // constructor body has run.
        logoView = getLogoView(inflater);
        rightView = getRightView(inflater, touchListener);
        logoView.setOnTouchListener(touchListener);
        rightView.setOnTouchListener(touchListener);
    }

    private void initTimer() {
        // 500 ms countdown with 10 ms ticks; at the end it shrinks the logo only if the panel is
        // closed and isDraging is false.
        mHideTimer = new CountDownTimer(500, 10) {

            @Override
            public void onTick(long arg0) {
                // If the panel opens during the countdown, the countdown is stopped so its finish
                // cannot shrink the logo.
                if (isExpaned) {
                    mHideTimer.cancel();
                }

            }

            @Override
            public void onFinish() {
                if (isExpaned) {
                    mHideTimer.cancel();
                }else{
                    if(!isDraging){
                        shrinkRightLogoView(logoView);
                    }
                }

            }

        };
    }

    private void initFloatWindow() {

        wmParams = new WindowManager.LayoutParams();

        // An Activity's own window manager allows TYPE_APPLICATION. Any other context uses the
        // system window manager with an overlay, phone or toast type chosen by SDK level.
        if (mActivity instanceof Activity) {
            wManager = ((Activity)mActivity).getWindowManager();
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        } else {
            wManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
            // Overlay type by level: TYPE_APPLICATION_OVERLAY from O, TYPE_PHONE above M and below
            // KitKat, TYPE_TOAST from KitKat through M.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                } else {
                    wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                }
            } else {
                wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
        }

        // Display size in pixels from the default display of whichever window manager was chosen.
        mScreenWidth = wManager.getDefaultDisplay().getWidth();
        int mScreenHeight = wManager.getDefaultDisplay().getHeight();

        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;   //不设置则默认是中心开始算，不方便计算值
        //不获取焦点、全屏；横屏时另加透明导航栏
        if(GameConfig.CRRENT_SCREEN.equals(GameConfig.SCRREN_LANDSCAPE)){
            wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        }else{
            wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        // Starts one sixth of the screen height down; a 1920 px high screen gives 1920 / 2 / 3 =
        // 320.
        int yPos = mScreenHeight / 2 / 3;
        if (mHintLocation == LEFT) {
            wmParams.x = 0;
        } else {
            // With LEFT|TOP gravity, an x equal to the screen width puts the logo's left edge on
            // the right border.
            wmParams.x = mScreenWidth;
        }
        wmParams.y = yPos;
        wmParams.alpha = 1;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    private void floatEventDown(MotionEvent event) {
        // A new touch stops a snap-back still running, and its queued position updates, before
        // the hide timer that the snap-back's end restarts is stopped.
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        // Any queued update from the cancelled snap-back is dropped, so it cannot move the window
        // under the finger.
        smoothHandler.removeCallbacks(updatePositionRunnable);
        //当悬浮窗即将开始拖动时
        isDraging = false;
        // Stopped so the logo is not shrunk while the finger is down.
        mHideTimer.cancel();
        mXInView = event.getX();                //获取相对View的坐标，即以此View左上角为原点
        mYinview = event.getY();
        mXDownInScreen = event.getRawX();        //获取相对于屏幕左上角的坐标
        mYDownInScreen = event.getRawY();

        // The current position starts at the down position, so a tap without move events measures
        // zero travel in floatEventUp.
        mXInScreen = event.getRawX();
        mYInScreen = event.getRawY();
    }

    /**
     * The snap-back animator, kept in a field so a new touch or dismiss can cancel it.
     */
    ValueAnimator valueAnimator = null;
    /**
     * Latest animated x, copied into wmParams.x when the posted updatePositionRunnable runs.
     */
    private int mResetLocationValue;

    private Handler smoothHandler;

    private void floatEventMove(MotionEvent event) {

        //移动超过logo宽度的1/4才视为拖动，悬浮窗跟随手指移动
        mXInScreen = event.getRawX();
        mYInScreen = event.getRawY();
        // The threshold is a quarter of the logo width on either axis; a 120 px logo must move
        // more than 30 px before the window follows.
        if (Math.abs(mXInScreen - mXDownInScreen) > logoView.getWidth() / 4
                || Math.abs(mYInScreen - mYDownInScreen) > logoView.getWidth() / 4) {
            isDraging = true;
            // Subtracting the down offset keeps the same point of the logo under the finger; y is
            // lifted by a further half of the logo height.
            wmParams.x = (int) (mXInScreen - mXInView);
            wmParams.y = (int) (mYInScreen - mYinview) - logoView.getHeight() / 2;

            updateViewPosition();
            // The ratio is 1 at the screen centre and 0 at either edge: width 1080 and x 270 give
            // (540 - |270 - 540|) / 540 = 0.5.
            dragingLogoViewOffset(logoView, isDraging, false, (float) ((double) (mScreenWidth / 2 - Math.abs(wmParams.x - mScreenWidth / 2)) / (double) (mScreenWidth / 2)));
        }
    }

    /**
     * Runs for every up or cancel, whether the gesture was a tap or a drag.
     */
    private void floatEventUp() {
        if (!isExpaned) {
            mHintLocation = RIGHT;

            //还原到右侧边线
            valueAnimator = ValueAnimator.ofInt(wmParams.x, mScreenWidth);
            // x animates linearly from its current value to the screen width over 500 ms, and each
            // frame posts a position update to the main handler.
            valueAnimator.setInterpolator(mLinearInterpolator);
            valueAnimator.setDuration(500);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mResetLocationValue = (Integer) animation.getAnimatedValue();
                    Log.e("apple",""+mResetLocationValue+"...mResetLocationValue");
                    smoothHandler.post(updatePositionRunnable);

                }
            });
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // After the snap-back the drag flag is cleared, the subclass gets a last
                    // offset callback with isSmoothUp true, and the hide countdown restarts.
                    isDraging = false;
                    dragingLogoViewOffset(logoView, false, true, 0f);
                    mHideTimer.start();


                    if (valueAnimator.isRunning()) {
                        valueAnimator.cancel();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            if(!valueAnimator.isRunning()){
                valueAnimator.start();
            }
        }

        // Travel beyond a fifth of the logo size is not a tap; with a 120 px logo, 25 px of travel
        // neither moved the window (that needs more than 30) nor opens the menu.
        if (Math.abs(mXInScreen - mXDownInScreen) > logoView.getWidth() / 5 || Math.abs(mYInScreen - mYDownInScreen) > logoView.getHeight() / 5) {
            isDraging = false;
        } else {
            // openMenu returns at once while isDraging is set.
            openMenu();
        }
    }

    /**
     * Snap-back run after the panel closes; it matches floatEventUp without the tap test, so
     * closing the panel cannot reopen it.
     */
    private void secondFloatUp() {
        if (!isExpaned) {
            mHintLocation = RIGHT;

            //还原到右侧边线
            valueAnimator = ValueAnimator.ofInt(wmParams.x, mScreenWidth);
            valueAnimator.setInterpolator(mLinearInterpolator);
            valueAnimator.setDuration(500);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mResetLocationValue = (Integer) animation.getAnimatedValue();
                    Log.e("apple",""+mResetLocationValue+"...mResetLocationValue");
                    smoothHandler.post(updatePositionRunnable);

                }
            });
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isDraging = false;
                    dragingLogoViewOffset(logoView, false, true, 0f);
                    mHideTimer.start();


                    if (valueAnimator.isRunning()) {
                        valueAnimator.cancel();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            if(!valueAnimator.isRunning()){
                valueAnimator.start();
            }
        }
    }

    /***********************************************************************************************************
     **展示出来
     ************************************************************************************************************/
    public void show() {
        // Adds the logo window and starts the hide countdown, recreating the timer if it is
        // missing; any exception is caught and printed.
        try {
            if(wManager!=null&&wmParams!=null&&logoView!=null){
                wManager.addView(logoView, wmParams);
            }
            if(mHideTimer!=null){
                mHideTimer.start();
            }else {
                initTimer();
                mHideTimer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***********************************************************************************************************
     **开启关闭,
     **
     ************************************************************************************************************/
    private boolean isExpaned = false;

    /**
     * Toggles between the logo and the panel, each shown as its own window with the shared
     * wmParams.
     */
    private void openMenu() {
        if(isDraging){
            return;
        }

        if (!isExpaned) {
            try {
                //展开
                wManager.removeViewImmediate(logoView);
                // The panel goes in a third of its width further right; a 300 px wide panel moves
                // x by 100, and getWidth is 0 until the panel has been laid out.
                wmParams.x = wmParams.x + rightView.getWidth() / 3;
                wManager.addView(rightView, wmParams);
                rightViewOpened(rightView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            isExpaned = true;
            // The countdown is stopped so an open panel is never shrunk.
            mHideTimer.cancel();
        } else {
            //合上
            try {
                wManager.removeViewImmediate(rightView);
                wManager.addView(logoView, wmParams);
                leftOrRightViewClosed(logoView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            isExpaned = false;
            // The logo comes back at the panel's x and is then animated to the right edge.
            secondFloatUp();
        }
    }

    /***********************************************************************************************************
     **每次移动都需设置动画和实时更新位置
     **
     ************************************************************************************************************/

    //此Runnable位移位置时调用。
    private Runnable updatePositionRunnable = new Runnable() {

        // Applies the latest animated x to the logo window on the main thread, only while the
        // panel is closed.
        @Override
        public void run() {
            isDraging = true;
            //没有展开的右侧，做特殊操作
            if(!isExpaned){
                if(wmParams.x<0){
                    wmParams.x = 0;
                }else if(wmParams.x>mScreenWidth){
                    wmParams.x = mScreenWidth;
                }
                wmParams.x = mResetLocationValue;
                updateViewPosition();
                // Cleared only after the update, so the hide timer and openMenu hold off while it
                // runs; with the panel open the flag stays set.
                isDraging = false;
            }

        }
    };

    /**
     * Pushes wmParams to whichever view is showing; failures are caught and printed.
     */
    private void updateViewPosition() {
        isDraging = true;
        try {
            if( !isExpaned){
                // Near the top, when y minus half the logo height is 0 or less, y is reset to 25
                // px; a 100 px logo at y 40 gives 40 - 50 = -10, so y becomes 25.
                if(wmParams.y -logoView.getHeight()/2<=0){
                    wmParams.y = 25 ;
                    isDraging = true;
                }
                wManager.updateViewLayout(logoView, wmParams);  //刷新显示
            }else{
                wManager.updateViewLayout(rightView, wmParams);  //刷新显示
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***********************************************************************************************************
     **关闭dialog
     **
     ************************************************************************************************************/
    public void dismiss() {
        // Removes whichever window is showing, resets both flags and calls onDestoryed; a later
        // show adds the logo again with the last wmParams.
        logoView.clearAnimation();
        try {
            // Stopped first: a snap-back's end would start the hide timer again.
            if (valueAnimator != null) {
                valueAnimator.cancel();
            }
            mHideTimer.cancel();
            if (isExpaned) {
                wManager.removeViewImmediate(rightView);
            } else {
                wManager.removeViewImmediate(logoView);
            }
            isExpaned = false;
            isDraging = false;
            // Runs last, after the window is gone, and is skipped if removal throws.
            onDestoryed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Main-looper handler that queues the snap-back position updates; the subclass clears it in
     * onDestoryed.
     */
    public Handler getSmoothHandler() {
        return smoothHandler;
    }
}
