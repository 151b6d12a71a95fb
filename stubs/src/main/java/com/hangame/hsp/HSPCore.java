// Stand-in for the host SDK's core (the program that loads this plug-in): it holds the game
// activity that the host hands over and the member id of the member logged in.
package com.hangame.hsp;

import android.app.Activity;

import com.hangame.hsp.ui.HSPUiLauncher;
import com.hangame.hsp.util.PopupUtil;

public final class HSPCore {
    private static final HSPCore INSTANCE = new HSPCore();

    private Activity mGameActivity;
    private volatile String mMemberId;

    public static HSPCore getInstance() {
        return INSTANCE;
    }

    /** The host's part: hands the host its game activity, on which every screen is shown. */
    public void setGameActivity(Activity activity) {
        mGameActivity = activity;
        mMemberId = null;
        HSPUiLauncher.getInstance().reset();
        PopupUtil.reset();
    }

    public Activity getGameActivity() {
        return mGameActivity;
    }

    public String getMemberID() {
        return mMemberId;
    }

    public void setMemberID(String memberId) {
        mMemberId = memberId;
    }
}
