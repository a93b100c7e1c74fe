/*
 * Binds a list of EditPhone entries to rows of an inflated layout, showing each entry's phone
 * string and sending row taps and delete-icon taps to one registered listener. Rows are reused
 * through convertView and rebound on every call. The listener is read only when a tap happens, so
 * setOnItemClickListener has to be called before the user taps a row.
 */
package gank.com.andriodgamesdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import gank.com.andriodgamesdk.R;
import gank.com.andriodgamesdk.mvp.model.EditPhone;

import java.util.List;

public class EditPhoneAdapter extends ArrayAdapter<EditPhone> {

    /**
     * Layout id from the constructor, inflated for each row that arrives without a recycled view.
     */
    private int resource;
    private LayoutInflater inflater;

    public EditPhoneAdapter(Context context, int textViewResourceId, List<EditPhone> objects) {
        super(context, textViewResourceId, objects);
        resource = textViewResourceId;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EditPhone editPhone = getItem(position);
        String name = editPhone.getPhone();
        if (convertView == null) {
            // Inflated with attachToRoot false because the adapter view attaches the returned row
            // itself; a recycled convertView skips this and is only rebound below.
            convertView = inflater.inflate(resource, parent, false);
        }
        ConstraintLayout parent_layout = convertView.findViewById(R.id.cl_parent);
        TextView tvHis = convertView.findViewById(R.id.tv_his);
        ImageView ivDelete =  convertView.findViewById(R.id.iv_delete);
        // Listeners are reassigned on every bind so a recycled row reports its current item and
        // position, not those of the row it showed before.
        parent_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnEditPhoneListener.onItemClick(editPhone, position);
            }
        });
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the position is passed on; removing the entry and refreshing the list is up
                // to the listener.
                mOnEditPhoneListener.deleteItem(position);
            }
        });
        tvHis.setText(name);
        return convertView;
    }

    private onEditPhoneListener mOnEditPhoneListener;

    /**
     * Replaces any earlier listener; one listener serves every row.
     */
    public void setOnItemClickListener(onEditPhoneListener onEditPhoneListener){
        mOnEditPhoneListener = onEditPhoneListener;
    }

    public interface onEditPhoneListener{
        void deleteItem(int position);

        void onItemClick(EditPhone item, int position);
    }
}
