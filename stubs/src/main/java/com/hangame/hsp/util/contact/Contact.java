// Stand-in for the host SDK's phone contact.
package com.hangame.hsp.util.contact;

public class Contact {
    private long mContactId;
    private String mName;
    private String mPhoneNum;

    public void setContactId(long contactId) {
        mContactId = contactId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPhoneNum() {
        return mPhoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        mPhoneNum = phoneNum;
    }
}
