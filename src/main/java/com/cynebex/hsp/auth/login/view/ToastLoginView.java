/*
 * Base screen for login views: the constructor makes the game activity full screen and sets the
 * translucent layout, and the lifecycle hooks keep HSPInternalState locked from onResume until
 * whichever of onPause or onClose comes first.
 */
package com.cynebex.hsp.auth.login.view;

import android.view.WindowManager;

import com.hangame.hsp.HSPCore;
import com.hangame.hsp.auth.login.LoginService;
import com.hangame.hsp.core.HSPInternalState;
import com.hangame.hsp.ui.ContentViewContainer;
import com.hangame.hsp.ui.DialogManager;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.Log;

/**
 * Base of a login view: the translucent layout shown full screen, the progress dialog on resume
 * while a login is processing, and the host lock held from resume until pause or close.
 */
public class ToastLoginView extends ContentViewContainer {
    private static final String TAG = "ToastLoginView";

    public ToastLoginView(HSPUiUri uri) {
        super(uri);
        // HSPCore's game activity must be set before any login view is built, or there is no
        // window to flag.
        HSPCore.getInstance().getGameActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setView(ResourceUtil.getLayout("hsp_auth_toast_facebook_mapping_translucent"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause => " + HSPInternalState.isLock());
        // Checking first means unlock runs only while a lock is held, so a pause followed by a
        // close releases once.
        if (HSPInternalState.isLock()) {
            HSPInternalState.unlock();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen resumed while a login is still running shows the progress dialog again.
        if (LoginService.getLoginService().isLoginProcessing()) {
            DialogManager.showProgressDialog(false);
        }
        if (!HSPInternalState.isLock()) {
            HSPInternalState.lock();
        }
    }

    @Override
    protected void onClose() {
        super.onClose();
        Log.d(TAG, "onClose => " + HSPInternalState.isLock());
        if (HSPInternalState.isLock()) {
            HSPInternalState.unlock();
        }
    }
}
