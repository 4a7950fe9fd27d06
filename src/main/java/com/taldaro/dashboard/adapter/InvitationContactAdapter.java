/*
 * Lists phone contacts with a photo, a name and a checkbox for choosing invitation recipients.
 * Checked state is kept in a map keyed by phone number rather than in the views, so recycled rows
 * show the correct state. The map is seeded with false for each contact at construction and
 * changed through setSelectState. Contacts that share a number share one entry.
 */
package com.taldaro.dashboard.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldaro.dashboard.activity.DashboardInvitationSMSActivity;
import com.taldaro.travalloon.R;
import com.taldaro.view.ProfileView;

import java.util.ArrayList;
import java.util.HashMap;

public class InvitationContactAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<DashboardInvitationSMSActivity.Contact> contacts;
    private HashMap<String, Boolean> selectedState;

    public InvitationContactAdapter(Context context, ArrayList<DashboardInvitationSMSActivity.Contact> contacts) {
        inflater = LayoutInflater.from(context);
        this.contacts = contacts;
        // The list passed in must be non-null, because the seeding loop iterates it.
        initSelectionMap();
    }

    @Override
    public int getCount() {
        return contacts != null ? contacts.size() : 0;
    }

    @Override
    public DashboardInvitationSMSActivity.Contact getItem(int position) {
        return contacts != null ? contacts.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactHolder holder;
        DashboardInvitationSMSActivity.Contact contact = getItem(position);

        if (convertView == null) {
            // The holder inflates its own row and tags it with itself; recycled rows read that
            // holder back.
            holder = new ContactHolder(parent);
        } else {
            holder = (ContactHolder) convertView.getTag();
        }

        // The position tag lets code that reads the box map it back to its row.
        holder.select.setTag(position);
        // Boolean.TRUE.equals treats a missing key (null) as unchecked. For example, a contact
        // added through setContactItem shows unchecked.
        holder.select.setChecked(Boolean.TRUE.equals(selectedState.get(contact.phoneNumber)));

        loadPhoto(holder, contact.photo);
        holder.name.setText(contact.name);

        return holder.wrapper;
    }

    /**
     * The selection map is not reseeded. New numbers read as unchecked until setSelectState is
     * called for them.
     */
    public void setContactItem(ArrayList<DashboardInvitationSMSActivity.Contact> contacts) {
        this.contacts = contacts;
    }

    public void setSelectState(String phoneNumber, boolean isSelected) {
        selectedState.put(phoneNumber, isSelected);
    }

    private void initSelectionMap() {
        selectedState = new HashMap<>();
        for (DashboardInvitationSMSActivity.Contact contact : contacts) {
            selectedState.put(contact.phoneNumber, false);
        }
    }

    private void loadPhoto(ContactHolder holder, String photoUri) {
        if (!TextUtils.isEmpty(photoUri)) {
            // The stored string is parsed as a URI. Empty or null values get the placeholder image
            // instead.
            holder.image.setImageURI(Uri.parse(photoUri));
        } else {
            holder.image.setImageResource(R.drawable.person_image_empty);
        }
    }

    private class ContactHolder {
        public ProfileView image;
        public TextView name;
        public CheckBox select;
        public View wrapper;

        public ContactHolder(ViewGroup parent) {
            wrapper = inflater.inflate(R.layout.dashboard_invitation_contact_item, parent, false);

            select = (CheckBox) wrapper.findViewById(R.id.cb_invitation_contact_select);
            image = (ProfileView) wrapper.findViewById(R.id.iv_invitation_contact_image);
            name = (TextView) wrapper.findViewById(R.id.tv_invitation_contact_name);

            wrapper.setTag(this);
        }
    }
}
