/*
 * Dialog that asks a player for a real name and ID number, passes them to a certification
 * presenter, and lets the player put certification off until one hour after login. The presenter
 * answers through the CertificationView callbacks. These post messages to a Handler, so button
 * state, toasts and dismissal happen on the thread that created the dialog. initData creates the
 * presenter and reads the uid, so it must run before any click, and onDismiss detaches the view
 * again. On success the updated user is written back to local storage as JSON, and the outer
 * listener receives the age.
 */
package gank.com.andriodgamesdk.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renribex.sdkcommunication.GameConfig;
import com.renribex.sdkcommunication.MvUtil;
import com.renribex.sdkcommunication.ToastUtil;
import com.renribex.sdkcommunication.entity.User;
import com.renribex.sdkcommunication.listener.SdkCertificationListener;

import gank.com.andriodgamesdk.R;
import gank.com.andriodgamesdk.mvp.impl.CertificationPrensterImpl;
import gank.com.andriodgamesdk.mvp.view.CertificationView;
import gank.com.andriodgamesdk.service.CountDownTimeService;
import gank.com.andriodgamesdk.utils.GsonUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CertificationAlert extends BaseAlert implements CertificationView {
    private Context mContext;
    private EditText etCertificationName;
    private EditText etCertificationId;
    private TextView tvCertificationOk;
    private TextView tvCertificationLate;

    private CertificationPrensterImpl mCertificationPrensterImpl;
    private String mUid;
    /**
     * Message codes shared by the view callbacks and the handler below; each callback sends
     * exactly one of them.
     */
    private static final int CHECK_SUCCESS = 1;
    private static final int CHECK_FAIL = 2;
    private static final int CERTIFICATION_SUCCESS = 4;
    private static final int CERTIFICATION_FAIL = 5;

    private String name;
    private String idnum;
    //用户实例
    private User user;
    //弹窗接口
    private SdkCertificationListener sdkCertificationListener;
    //失败原因
    private String reason;

    /**
     * The user supplies the uid in initData and is changed in place on success; the listener
     * receives certificationLate, certificationSucess and certificationFail.
     */
    public CertificationAlert(Context context,User user,SdkCertificationListener sdkCertificationListener ) {
        // The theme is picked from the global screen orientation setting, landscape or not.
        super(context, GameConfig.CRRENT_SCREEN.equals(GameConfig.SCRREN_LANDSCAPE) ? R.style.dialog_land : R.style.dialog);
        this.mContext=context;
        this.user=user;
        this.sdkCertificationListener=sdkCertificationListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_certification;
    }

    @Override
    protected void initViews() {
        etCertificationName=findView(R.id.et_certification_name);
        etCertificationId=findView(R.id.et_certification_id);
        tvCertificationOk=findView(R.id.tv_certification_ok);
        tvCertificationLate=findView(R.id.tv_certification_late);
    }

    @Override
    protected void initListener() {
        setOnClick(tvCertificationOk);
        setOnClick(tvCertificationLate);
        etCertificationName.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                }
        );
        etCertificationId.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                }
        );
    }

    @Override
    public void processClick(View v) {
        int id = v.getId();
        // Both fields are read and trimmed on every click, including the defer button, which
        // ignores them.
        name=etCertificationName.getText().toString().trim();
        idnum=etCertificationId.getText().toString().trim();
        if (id == R.id.tv_certification_ok) {
            // The result comes back through certificationSuccess or certificationFail rather than
            // as a return value.
            mCertificationPrensterImpl.certificationPlayer(mUid,name,idnum);
        } else if (id == R.id.tv_certification_late) {
            //记录时间差=当前时间 - 登陆时间（小时分钟） 保存 当前过了几分钟  1h-分钟=倒计时的时间
            SimpleDateFormat mSdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String loginTimeStr=GameConfig.CREATE_TIME;//登陆时的时间
            // hourDiff gives the absolute hours between the login time and now; for example, login
            // 10:00:00 and now 10:30:00 gives 0.5.
            float diff=hourDiff(loginTimeStr,mSdf.format(new Date()));
            // At one hour or more the player may no longer defer, and the dialog stays open with
            // only a toast.
            if(diff-1>=0){
                ToastUtil.showToastLong(mContext,"您已经试玩了一小时 请进行实名认证");
                return;
            }
            // Passes the elapsed minutes, truncated toward zero: 0.5 hours becomes 30, and 0.999
            // hours becomes 59.
            CountDownTimeService.startCountDown(mContext,(int)(diff*60));
            dismiss();
            sdkCertificationListener.certificationLate();
        }
    }

    @Override
    protected void initData() {
        // processClick and onDismiss both use the presenter set here, so this must run first.
        mUid=user.getUid();
        mCertificationPrensterImpl=new CertificationPrensterImpl(mContext);
        mCertificationPrensterImpl.attachView(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Detaching before the parent dismiss handling stops the presenter from calling back into
        // a closed view.
        mCertificationPrensterImpl.detachView();
        super.onDismiss(dialog);
    }

    @Override
    public void showAppInfo() {

    }

    @Override
    public void certificationSuccess(int age, String msg) {
        // Age is stored as a string, and the verify and type flags are set to "1" on the same
        // shared User object.
        user.setUserage(String.valueOf(age));
        user.setIsverify("1");
        user.setUsertype("1");
        //清除以前 存入更新后的User对象
        MvUtil.putString(mContext,"currentlogin", GsonUtil.getInstance().toJson(user));
        Message msg1=new Message();
        msg1.what=CERTIFICATION_SUCCESS;
        handler.sendMessage(msg1);
        // The listener is called directly on the callback's thread, while the dismissal and toast
        // go through the handler.
        sdkCertificationListener.certificationSucess(age,msg);
    }

    @Override
    public void certificationFail(String msg) {
        Message msg1=new Message();
        msg1.what=CERTIFICATION_FAIL;
        msg1.obj=msg;
        handler.sendMessage(msg1);
    }

    @Override
    public void checkIdSuccess() {
        Message msg=new Message();
        msg.what=CHECK_SUCCESS;
        handler.sendMessage(msg);
    }

    @Override
    public void checkIdError(String msg) {
        Message msg2=new Message();
        msg2.what=CHECK_FAIL;
        msg2.obj=msg;
        handler.sendMessage(msg2);
    }

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the dialog;
     * presenter callbacks send messages here instead of touching views themselves.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case CHECK_SUCCESS:
                    // A passed ID check enables the OK button with the active background, and a
                    // failed one disables it and shows the reason.
                    tvCertificationOk.setBackgroundResource(R.drawable.bg_code);
                    tvCertificationOk.setTextColor(mContext.getResources().getColor(R.color.sdk_white));
                    tvCertificationOk.setEnabled(true);
                    break;
                case CHECK_FAIL:
                    reason=(String)msg.obj;
                    tvCertificationOk.setBackgroundResource(R.drawable.bg_uncode);
                    tvCertificationOk.setTextColor(mContext.getResources().getColor(R.color.sdk_black));
                    tvCertificationOk.setEnabled(false);
                    ToastUtil.showToastShort(mContext,reason);
                    break;
                case CERTIFICATION_SUCCESS:
                    dismiss();
                    ToastUtil.showToastShort(mContext,"实名认证成功");
                    break;
                case CERTIFICATION_FAIL:
                    // reason keeps the latest failure message, whether it came from the ID check
                    // or from certification.
                    reason=(String)msg.obj;
                    ToastUtil.showToastShort(mContext,reason);
                    sdkCertificationListener.certificationFail(reason);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Parses both strings with the same pattern the caller formats with, and returns the absolute
     * difference in hours, so argument order does not matter.
     */
    public float hourDiff(String startTime, String endTime){
        Date date1 = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date2 = null;
        try {
            date1 = sdf.parse(startTime);
            date2 = sdf.parse(endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long diff=date1.getTime()-date2.getTime();
        if(diff<0){
            diff=diff*-1;
        }
        // Example: 5,400,000 ms divided by 3,600,000 gives 1.5 hours.
        return diff*1f/(1000*60*60);
    }
}
