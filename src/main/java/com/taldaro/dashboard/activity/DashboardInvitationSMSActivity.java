/*
 * Lists every phone entry from the device contacts, sorted by display name, and lets the user tap
 * rows to toggle them. The toggled numbers are kept in a set. The send button opens the SMS app
 * addressed to all of them, with the invitation text, and then closes this screen.
 */
package com.taldaro.dashboard.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taldaro.dashboard.adapter.InvitationContactAdapter;
import com.taldaro.travalloon.R;
import com.taldaro.view.TraceCompatActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Picks contacts with a phone number and sends them the invitation by SMS.
 */
public class DashboardInvitationSMSActivity extends TraceCompatActivity {

    /**
     * One row of the contact list, filled from one phone data row; a contact with several numbers
     * yields several rows.
     */
    public static class Contact {
        public String name;
        public String phoneNumber;
        public String photo;
    }

    /**
     * Selected numbers in tap order; because this is a set, two rows sharing a number toggle
     * together.
     */
    private final LinkedHashSet<String> selected = new LinkedHashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_invitation_sms);

        final ArrayList<Contact> contacts = readContacts();
        final InvitationContactAdapter adapter = new InvitationContactAdapter(this, contacts);
        ListView list = (ListView) findViewById(R.id.lv_invitation_contacts);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String number = contacts.get(position).phoneNumber;
                // add returns false when the number is already selected, so a second tap removes
                // it and passes false to the adapter.
                boolean select = selected.add(number);
                if (!select) {
                    selected.remove(number);
                }
                adapter.setSelectState(number, select);
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.btn_invitation_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, the tap does nothing and the screen stays open.
                if (selected.isEmpty()) {
                    return;
                }
                Intent sms = new Intent(Intent.ACTION_SENDTO,
                        Uri.parse("smsto:" + TextUtils.join(";", selected)));
                sms.putExtra("sms_body", getString(R.string.dashboard_invitation_sms_message));
                startActivity(sms);
                finish();
            }
        });
    }

    private ArrayList<Contact> readContacts() {
        ArrayList<Contact> contacts = new ArrayList<>();
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.PHOTO_URI},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        // A null cursor from the query yields an empty list, so the screen shows no contacts.
        if (cursor == null) {
            return contacts;
        }
        while (cursor.moveToNext()) {
            Contact contact = new Contact();
            // Column indexes follow the projection order: name, number, photo URI.
            contact.name = cursor.getString(0);
            contact.phoneNumber = cursor.getString(1);
            contact.photo = cursor.getString(2);
            contacts.add(contact);
        }
        cursor.close();
        return contacts;
    }

    @Override
    public String getScreenName() {
        return "Go Invite SMS";
    }
}
