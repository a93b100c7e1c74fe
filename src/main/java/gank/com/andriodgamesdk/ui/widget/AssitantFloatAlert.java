/*
 * Floating assistant widget: a circular logo that, when tapped, opens a side panel with a user
 * entry and a contact entry and reports those taps to an OnSideMenuClickLister. It supplies the
 * logo, the panel and the drag hooks that BaseCircleDialog asks for while it is being constructed
 * and while it handles touches, and one instance is shared through getInstance. The contact entry
 * is hidden when GameConfig.HIDEUI is set. When the base class dismisses the widget, every pending
 * callback on its main-thread handler is cleared.
 */
package gank.com.andriodgamesdk.ui.widget;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renribex.sdkcommunication.GameConfig;

import de.hdodenhof.circleimageview.CircleImageView;
import gank.com.andriodgamesdk.R;
import gank.com.andriodgamesdk.callback.OnSideMenuClickLister;

public class AssitantFloatAlert extends BaseCircleDialog {
    public static AssitantFloatAlert mInstance;
    private OnSideMenuClickLister onSideMenuClickLister;

    private AssitantFloatAlert(Activity context) {
        super(context);

        // 42 dp converted to pixels for the activity's display density; at density 3.0 this is 126
        // px.
        int logo_width_px = dp2px(context, 42);
        px2dp(context,logo_width_px);
    }

    /**
     * Created once, under the class lock. Later calls return the first instance and ignore the
     * activity passed in, until DialogUtil.exit drops it when that activity is destroyed.
     */
    public static AssitantFloatAlert getInstance(Activity context){
        if(mInstance == null){
            synchronized (AssitantFloatAlert.class){
                if(mInstance == null){
                    mInstance = new AssitantFloatAlert(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * May be set at any time; both click handlers check for null, so taps made before a listener
     * is set do nothing.
     */
    public void setOnSideMenuClickLister(OnSideMenuClickLister onSideMenuClickLister){
        this.onSideMenuClickLister = onSideMenuClickLister;
    }

    @Override
    protected View getRightView(LayoutInflater mInflater, View.OnTouchListener listener) {
        // Inflated with a null parent because the base class adds this view straight to the window
        // manager as its own window.
        View inflateView = mInflater.inflate(R.layout.view_gamesdk_side, null);
        ImageView iv_side = inflateView.findViewById(R.id.iv_side);
        ConstraintLayout cl_side_user = inflateView.findViewById(R.id.cl_side_user);
        cl_side_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onSideMenuClickLister != null){
                    onSideMenuClickLister.clickUser();
                }
            }
        });
        ConstraintLayout cl_side_contact = inflateView.findViewById(R.id.cl_side_contact);
        // GONE removes the contact entry from the layout entirely, yet its click listener below is
        // still set.
        if (GameConfig.HIDEUI){
            cl_side_contact.setVisibility(View.GONE);
        }
        cl_side_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onSideMenuClickLister != null) {
                    onSideMenuClickLister.clickContact();
                }
            }
        });

        // The panel gets the base class touch listener, so dragging or tapping it runs the same
        // down, move and up handling as the logo.
        inflateView.setOnTouchListener(listener);
        return inflateView;
    }


    @Override
    protected CircleImageView getLogoView(LayoutInflater mInflater) {
        View view = mInflater.inflate(R.layout.view_sdk_logo, null);
        CircleImageView logo = view.findViewById(R.id.logo);
        // Measured with UNSPECIFIED specs so the logo has a measured size before it is attached to
        // any window.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        logo.measure(w, h);
        return logo;
    }

    @Override
    protected void dragingLogoViewOffset(CircleImageView logo, boolean isDraging, boolean isSmoothUp, float radio) {
        // Resets any shrink offset, so the logo is fully visible while dragged and after it snaps
        // back.
        logo.setTranslationX(0);
    }

    @Override
    public void leftOrRightViewClosed(CircleImageView logoView) {

    }

    @Override
    public void rightViewOpened(View rightView) {

    }


    @Override
    public void shrinkRightLogoView(CircleImageView logo) {
        // Shifts the logo right by a third of its width so part of it tucks past the screen edge;
        // a 126 px logo moves 42 px (integer division).
        logo.setTranslationX(logo.getWidth() / 3);
    }


    /**
     * Uses the activity's display metrics; the cast truncates toward zero.
     */
    protected int dp2px(Activity context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest integer; 100 px at
     * density 3.0 gives 33.33 + 0.5 = 33.83, returned as 33.
     */
    public int px2dp(Activity context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    @Override
    protected void onDestoryed() {
        // Drops every queued runnable and message on the main-looper handler, including position
        // updates still pending from a snap-back.
        getSmoothHandler().removeCallbacksAndMessages(null);
    }
}
