/*
 * Serves five phone rows from a test content provider under the contacts authority and reads them
 * back through the `ContactsWrapper` implementation installed by initialize. The checks cover
 * number cleanup, rows dropped for lacking a name, and the default type filter versus a selection
 * passed in.
 */
package com.cynebex.hsp.util.contact.impl;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import com.cynebex.hsp.HostFixture;
import com.cynebex.hsp.auth.login.CyneBexLoginService;
import com.hangame.hsp.util.contact.Contact;
import com.hangame.hsp.util.contact.ContactsWrapper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The phone's contacts, read through the implementation that initialize installs. */
public class ContactsTest extends HostFixture {

    /** A contacts provider holding the phone rows that the test makes. */
    public static class Phones extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // `SQLiteDatabase.create(null)` gives an in-memory database, so the rows last only as
            // long as this provider.
            db = SQLiteDatabase.create(null);
            // Columns follow the contacts phone data names: data1 is the number, data2 its type (2
            // is mobile, 1 is home).
            db.execSQL("CREATE TABLE phones (contact_id INTEGER, display_name TEXT, data1 TEXT, data2 INTEGER)");
            // Rows cover a dashed number, one with spaces and brackets, a missing name, a missing
            // number, and a non-mobile number.
            Object[][] rows = { { 1, "Kim", "010-1234-5678", 2 }, { 2, "Lee", "+82 (10) 555-1", 2 },
                    { 3, null, "010-9999-0000", 2 }, { 4, "Park", null, 2 }, { 5, "Choi", "02-345-6789", 1 } };
            for (Object[] row : rows) {
                db.execSQL("INSERT INTO phones VALUES (?, ?, ?, ?)", row);
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Ignores the URI and runs the wrapper's projection, selection and arguments against
            // the one table.
            return db.query("phones", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static List<String> read(String selection) {
        List<String> read = new ArrayList<String>();
        // The cast assumes initialize installed `ContactsWrapperUpperEclair`; any other
        // implementation makes it throw `ClassCastException`.
        for (Contact contact : ((ContactsWrapperUpperEclair) ContactsWrapper.getImpl()).getContacts(selection)) {
            // A null number prints as "null", as in "Park:null".
            read.add(contact.getName() + ":" + contact.getPhoneNum());
        }
        return read;
    }

    @Test
    public void mobileNumbersByDefaultDashesStrippedNamelessRowsDropped() {
        Robolectric.setupContentProvider(Phones.class, ContactsContract.AUTHORITY);
        CyneBexLoginService.initialize(activity);
        // Only dashes are stripped ("+82 (10) 555-1" becomes "+82 (10) 5551"); the nameless row 3
        // is dropped, while Park's null number is kept.
        assertEquals(List.of("Kim:01012345678", "Lee:+82 (10) 5551", "Park:null"), read(null));
        // "data2 = 1" leaves only Choi, whose home number loses its dashes: "02-345-6789" becomes
        // "023456789".
        assertEquals("a given selection replaces the filter", List.of("Choi:023456789"), read("data2 = 1"));
    }
}
