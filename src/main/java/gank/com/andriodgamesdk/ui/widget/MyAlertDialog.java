/*
 * Builds and shows a standard alert with an icon, a title, a message and three buttons. Each
 * button only shows a short toast with its own label, and the alert closes after the click as
 * AlertDialog buttons do by default.
 */
package gank.com.andriodgamesdk.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import gank.com.andriodgamesdk.R;

public class MyAlertDialog {
    /**
     * @param context 上下文
     */
    public static void showDialog(Context context) {
        // The context passed in is captured by all three listeners for their toasts, so it must
        // stay valid while the dialog is showing.
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        //设置对话框图标
        builder.setIcon(R.drawable.switch_alert_icon);
        //设置对话框标题
        builder.setTitle("弹出警告框");
        //设置对话框内容
        builder.setMessage("确定删除吗？");
        //确定按钮
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(context, "确定", Toast.LENGTH_SHORT).show();
            }
        });
        //取消按钮
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(context, "取消", Toast.LENGTH_SHORT).show();
            }
        });

        //忽略按钮
        builder.setNeutralButton("忽略", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(context, "忽略", Toast.LENGTH_SHORT).show();
            }
        });

        //显示
        builder.show();
    }
}
