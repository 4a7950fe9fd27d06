/*
 * Shows a dropdown list of AtUser rows in a PopupWindow that never takes focus, so typing
 * continues in the window underneath. Callers fill it with setUsers, register a listener with
 * setOnAtUserSelectListener, then call the showAtLocation overload, which fixes the popup height
 * and records maxHeight; onLayoutChange then caps the list's height at that value whenever the
 * list lays out. Tapping a row reports its user to the listener and dismisses, and tapping the
 * wrapper around the list also dismisses.
 */
package com.taldaro.mingle.register.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taldaro.model.AtUser;
import com.taldaro.travalloon.R;
import com.taldaro.device.ScreenUtils;
import com.taldaro.view.ProfileView;
import com.taldaro.wrapper.Baskia;

import java.util.ArrayList;

public class AtUserPopup extends PopupWindow implements View.OnLayoutChangeListener {
    private Context context;
    private AtUserSelectListener listener;
    private ListView list;
    private AtUserAdapter adapter;
    private int maxHeight;

    @SuppressLint("InflateParams")
    public AtUserPopup(final Context context) {
        super(context);

        super.setFocusable(false); // not to get input event

        super.setOutsideTouchable(true); // when touch outside, dismiss

        // INPUT_METHOD_NEEDED keeps the soft keyboard usable while the popup is shown, even though
        // the popup is not focusable.
        super.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        this.context = context;

        Resources resources = context.getResources();

        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated with no parent, so the layout's own root becomes the content view; clicks on
        // its area outside the list land on this wrapper and close the popup.
        View wrapper = inflater.inflate(R.layout.mingle_register_at_list, null, false);
        wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The adapter reads the outer context in its constructor, so context must already be
        // assigned above this line.
        adapter = new AtUserAdapter();
        list = (ListView) wrapper.findViewById(R.id.register_at_list);
        list.setAdapter(adapter);
        // The popup listens to the list's own relayouts so it can enforce maxHeight after rows
        // change.
        list.addOnLayoutChangeListener(this);
        setWidth(calculateWidth(context, resources));
        setBackgroundDrawable(resources.getDrawable(R.drawable.transparent));
        setContentView(wrapper);
    }

    /**
     * Screen width minus four times ask_detail_activity_spacing, since the doubled spacing is
     * subtracted twice; e.g. width 1080 with spacing 16 gives 1080 - 32 - 32 = 1016.
     */
    private int calculateWidth(Context context, Resources resources){
        return ScreenUtils.getWidth(context) - (int)(resources.getDimension(R.dimen.ask_detail_activity_spacing)) * 2 - (int)(resources.getDimension(R.dimen.ask_detail_activity_spacing)) * 2;
    }

    /**
     * bottom is the list's new bottom edge inside its parent; when it passes maxHeight, e.g. 600
     * against 400, the list height is fixed at 400 so extra rows scroll inside it, otherwise the
     * params are reapplied unchanged.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if(list != null) {
            ViewGroup.LayoutParams params = list.getLayoutParams();
            if(bottom > maxHeight)
                params.height = maxHeight;
            list.setLayoutParams(params);
        }
    }

    public void setOnAtUserSelectListener(AtUserSelectListener listener){
        this.listener = listener;
    }

    public interface AtUserSelectListener {
        void onAtUserSelected(AtUser user);
    }

    /**
     * Hands the caller's list to the adapter and redraws; a null list shows no rows because the
     * adapter counts null as zero.
     */
    public void setUsers(ArrayList<AtUser> users){
        adapter.setUsers(users);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets the window height and the list cap before showing. isMarkerFront aligns the list to the
     * bottom of its frame, otherwise to the top; the cast requires the list's parent to be a
     * FrameLayout.
     */
    public void showAtLocation(View parent, int gravity, int x, int y, int maxHeight, boolean isMarkerFront)
    {
        // Height must be set before super.showAtLocation, because the window takes its size when
        // it is shown.
        setHeight(maxHeight);
        this.maxHeight = maxHeight;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) list.getLayoutParams();
        if(isMarkerFront)
            params.gravity = Gravity.BOTTOM;
        else
            params.gravity = Gravity.TOP;
        list.setLayoutParams(params);

        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Inner class so each row can reach the popup's context, listener and dismiss.
     */
    public class AtUserAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<AtUser> users;

        public AtUserAdapter() {
            inflater = LayoutInflater.from(context);
            users = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return users != null ? users.size() : 0;
        }

        @Override
        public AtUser getItem(int position) {
            return users != null ? users.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final AtUser user = getItem(position);

            View wrapper;
            AtUserViewHolder viewHolder;
            // Child views are looked up once per inflated row and cached in a holder stored as the
            // tag; reused rows read the holder back.
            if (convertView == null) {
                wrapper = inflater.inflate(R.layout.mingle_register_at_list_item, parent, false);

                viewHolder = new AtUserViewHolder();
                viewHolder.wrapper = wrapper;
                viewHolder.profile = (ProfileView)wrapper.findViewById(R.id.iv_at_user_profile);
                viewHolder.name = (TextView)wrapper.findViewById(R.id.tv_at_user_name);
                viewHolder.contents = (TextView)wrapper.findViewById(R.id.tv_at_user_contents);

                wrapper.setTag(viewHolder);
            } else {
                wrapper = convertView;
                viewHolder = (AtUserViewHolder)wrapper.getTag();
            }

            // person_image_empty is shown as the placeholder image while the profile loads.
            Baskia.load(context, viewHolder.profile, user.profileImage,R.drawable.person_image_empty);
            viewHolder.name.setText(user.name);
            viewHolder.contents.setText(user.contents);
            // An empty or null contents line is removed from layout so the row shrinks to the name
            // alone.
            viewHolder.contents.setVisibility(TextUtils.isEmpty(user.contents) ? View.GONE : View.VISIBLE);

            // A fresh listener is attached on every bind so a reused row reports the user now at
            // this position, not the one it first showed.
            wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener must be set before any row is tapped.
                    listener.onAtUserSelected(user);
                    dismiss();
                }
            });

            return wrapper;
        }

        public void setUsers(ArrayList<AtUser> users){
            this.users = users;
        }

        private class AtUserViewHolder {
            public View wrapper;
            public ProfileView profile;
            public TextView name;
            public TextView contents;
        }
    }
}
