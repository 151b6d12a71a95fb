// Stand-in for the host SDK's contacts: holds the installed implementation and the app's resolver.
package com.hangame.hsp.util.contact;

import android.content.ContentResolver;

import com.hangame.hsp.ui.ResourceUtil;

import java.util.List;

public abstract class ContactsWrapper {
    private static ContactsWrapper sImpl;

    protected ContentResolver contentResolver;

    public static void setImpl(ContactsWrapper impl) {
        impl.contentResolver = ResourceUtil.getContext().getContentResolver();
        sImpl = impl;
    }

    public static ContactsWrapper getImpl() {
        return sImpl;
    }

    protected abstract List<Contact> getContacts(String selection);
}
