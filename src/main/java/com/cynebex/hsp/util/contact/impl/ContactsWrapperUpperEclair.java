/*
 * Reads phone entries from the Android contacts provider, sorted by display name in locale order,
 * and turns each row into a Contact whose number has its dashes stripped. A null selection falls
 * back to mobile numbers only.
 */
package com.cynebex.hsp.util.contact.impl;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.hangame.hsp.util.contact.Contact;
import com.hangame.hsp.util.contact.ContactsWrapper;

import java.util.ArrayList;
import java.util.List;

public class ContactsWrapperUpperEclair extends ContactsWrapper {
	
	private static final Uri CONTENT_URI = Phone.CONTENT_URI;
	private static final String[] PROJECTION_CONTENT = new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER };
	private static final String DEFAULT_SELECTION = Phone.TYPE + " = " + Phone.TYPE_MOBILE;
	private static final String SORT_ORDER = Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";	
	
	@Override
	protected List<Contact> getContacts(String selection) {
		Cursor cur;

		// A caller's selection replaces the mobile filter entirely rather than adding to it.
		if (selection != null) {
			cur = contentResolver.query(CONTENT_URI, PROJECTION_CONTENT,
					selection, null, SORT_ORDER);
		} else {
			cur = contentResolver.query(CONTENT_URI, PROJECTION_CONTENT,
					DEFAULT_SELECTION, null, SORT_ORDER);
		}

		List<Contact> phoneBook = new ArrayList<Contact>();
		try {
			// An empty result is reported as after-last, so the column lookups are skipped and an
			// empty list is returned.
			if (!cur.isAfterLast()) {
				int colContactId = cur.getColumnIndex(PROJECTION_CONTENT[0]);
				int colContactName = cur.getColumnIndex(PROJECTION_CONTENT[1]);
				int colPhoneNum = cur.getColumnIndex(PROJECTION_CONTENT[2]);

				long contactId = 0L;
				String contactName = null;
				String phoneNum = null;
				Contact phoneModel = null;

				while (cur.moveToNext()) {
					contactId = cur.getLong(colContactId);
					contactName = cur.getString(colContactName);
					phoneNum = cur.getString(colPhoneNum);

					if(phoneNum != null) {
						// For example "010-1234-5678" becomes "01012345678"; spaces and other
						// separators stay.
						phoneNum = phoneNum.replaceAll("-", "");
					}

					// Rows without a display name are dropped, while a null number is kept.
					if (contactName != null) {
						phoneModel = new Contact();
						phoneModel.setContactId(contactId);
						phoneModel.setName(contactName);
						phoneModel.setPhoneNum(phoneNum);
						
						phoneBook.add(phoneModel);
					}
				}
			}
		} finally {
			// Runs even if reading a row throws.
			cur.close();
		}

		return phoneBook;
	}
}
