// Stand-in for the host SDK's screen: a frame on the game activity that shows one view and that
// the launcher drives through onCreate, onResume, onPause and onClose.
package com.hangame.hsp.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ContentViewContainer extends FrameLayout {
    protected final HSPUiUri mUri;

    public ContentViewContainer(HSPUiUri uri) {
        super(ResourceUtil.getActivity());
        mUri = uri;
    }

    public HSPUiUri getUri() {
        return mUri;
    }

    public void setView(View view) {
        removeAllViews();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected void onCreate() {
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onClose() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void closeAllView() {
        HSPUiLauncher.getInstance().closeAllView();
    }

    /** The name of the view that closed last. */
    protected String getReturnViewAction() {
        return HSPUiLauncher.getInstance().getLastClosedViewName();
    }
}
