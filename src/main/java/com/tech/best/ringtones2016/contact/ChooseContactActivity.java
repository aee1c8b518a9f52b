/*
 * Sets a ringtone on one picked contact: onCreate opens the system contact picker,
 * onActivityResult writes the ringtone URI into that contact's custom ringtone column and toasts
 * the outcome, and the activity then finishes whatever came back.
 */
package com.tech.best.ringtones2016.contact;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.tech.best.ringtones2016.KEY;
import com.tech.best.ringtones2016.fragment.DetailFragment.SET_TYPE;

/**
 * Started with the ringtone's media URI: lets the user pick a contact and makes the ringtone that
 * contact's own.
 */
public class ChooseContactActivity extends Activity {
	private static final int REQUEST_PICK_CONTACT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a first create starts the picker, so a recreated activity waits for the pending
		// result instead of opening a second picker.
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), REQUEST_PICK_CONTACT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			setContactRingtone(data.getData(), getIntent().getData());
		}
		finish();
	}

	private void setContactRingtone(Uri contact, Uri ringtone) {
		int updated = 0;
		try {
			ContentValues values = new ContentValues();
			values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtone.toString());
			// update returns the number of rows changed; 0, or an exception such as a null
			// ringtone URI, gives the failure toast.
			updated = getContentResolver().update(contact, values, null, null);
		} catch (Exception e) {
			KEY.LOG(e, "ChooseContactActivity", "Exception");
		}
		Toast.makeText(this, updated > 0 ? SET_TYPE.CONTACT.getOk() : SET_TYPE.CONTACT.getNok(), Toast.LENGTH_SHORT).show();
	}
}
