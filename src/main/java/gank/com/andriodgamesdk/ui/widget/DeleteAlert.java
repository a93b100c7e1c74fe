/*
 * On creation the dialog loads three things from local storage: the saved account list, the saved
 * phone list and the stored tourist user, all kept as JSON. The delete button removes the entry at
 * the set position from the list that the phone flag selects, writes that list back, clears the
 * current login and calls the refresh listener. setPosition, setPhone and setOnRefreshListener
 * should be called before the user taps delete, because the click handler reads their values at
 * that moment. The back key is ignored, so only the two buttons close the dialog.
 */
package gank.com.andriodgamesdk.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renribex.sdkcommunication.GameConfig;
import com.renribex.sdkcommunication.MvUtil;
import com.renribex.sdkcommunication.entity.User;
import com.google.gson.Gson;

import gank.com.andriodgamesdk.R;
import gank.com.andriodgamesdk.mvp.model.EditPhone;
import gank.com.andriodgamesdk.mvp.model.EditPull;
import gank.com.andriodgamesdk.utils.GsonUtil;

import java.util.List;

/**
 * description：删除
 */
public class DeleteAlert extends Dialog {
    private Context mContext;
    private String url;
    private TextView tvCancel;
    private TextView tvDelete;
    private User torUser;
    private onRefreshListener onrefreshListener;

    /**
     * Confirmation dialog that removes one saved account or phone, chosen by position, from local storage.
     */
    public DeleteAlert(Context context) {
        super(context, GameConfig.CRRENT_SCREEN.equals(GameConfig.SCRREN_LANDSCAPE) ? R.style.dialog_land : R.style.dialog);
        mContext=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_alert_delete);
        //获取存入本地的用户
        String localCommonList= MvUtil.getString(mContext,"loginuser","");
        saveTour= MvUtil.getString(mContext,"toruser","");
        torUser=GsonUtil.getInstance().parserGsonToObject(saveTour,User.class);
        pullList= GsonUtil.getInstance().parseString2List(localCommonList, EditPull.class);
        savedPhones=MvUtil.getString(mContext, "savephones","");
        savePhoneList= GsonUtil.getInstance().parseString2List(savedPhones, EditPhone.class);
        tvDelete=findViewById(R.id.tv_delete);
        tvCancel=findViewById(R.id.tv_delete_cancel);
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //如果该账号是存在的游客 将其删除
                if(!phone&&torUser!=null&&pullList!=null&&pullList.get(position).getUid().equals(torUser.getUid())){
                    MvUtil.putString(mContext,"toruser","");
                }
                // Only the list the entry was shown from (accounts, or phones after setPhone(true))
                // removes the entry at the position, saves the rest and then notifies refresh.
                if(pullList!=null&&!phone){
                    //刷新数据 并存入
                    pullList.remove(position);
                    if (pullList.size()==0){
                        // An emptied list is saved as an empty string, which matches the ""
                        // default used when reading it back.
                        saveJson="";
                    }else {
                        saveJson=new Gson().toJson(pullList);
                    }
                    MvUtil.putString(mContext, "loginuser",saveJson);//本地所有账号
                    // The current login is cleared on every deletion, whichever entry was removed.
                    MvUtil.putString(mContext, "currentlogin","");
                    dismiss();
                    onrefreshListener.refresh();
                }
                if(savePhoneList!=null&&phone){
                    //刷新数据 并存入
                    savePhoneList.remove(position);
                    if (savePhoneList.size()==0){
                        savedPhones="";
                    }else {
                        savedPhones=new Gson().toJson(savePhoneList);
                    }
                    MvUtil.putString(mContext,"savephones",savedPhones);
                    MvUtil.putString(mContext, "currentlogin","");
                    dismiss();
                    onrefreshListener.refresh();
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 dismiss();


            }
        });

    }
    String saveJson;
    private List<EditPull> pullList;

    //mvUtil获取的string
    String saveTour;

    //本地保存的手机号列表
    private String savedPhones;
    private List<EditPhone> savePhoneList;

    /**
     * Index into pullList or savePhoneList, depending on phone; it defaults to 0.
     */
    private int position;//删除的位置
    /**
     * false selects the account list, true the phone list.
     */
    private boolean phone;
    //删除成功回调
    public interface onRefreshListener{
        void refresh();
    }

    public void setOnRefreshListener(onRefreshListener listener){
        onrefreshListener=listener;
    }

    public void setPosition(int pos){
        this.position=pos;
    }

    public void setPhone(boolean phone){
        this.phone=phone;
    }

    @Override
    public void onBackPressed() {
        // Swallows the back key so the dialog cannot be closed that way.
        return;
    }
}
