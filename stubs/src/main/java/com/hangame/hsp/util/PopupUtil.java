// Stand-in for the host SDK's popups: a registered button shows its popup over the game activity
// and shows the "popup_background" of the layout it belongs to; one popup is current at a time.
package com.hangame.hsp.util;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.hangame.hsp.ui.ResourceUtil;

public final class PopupUtil {
    private static PopupWindow sCurrent;

    private PopupUtil() {
    }

    public static void registerPopupWithBtn(final View parent, View popupView, View button) {
        final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(parent, popup);
            }
        });
    }

    private static void show(View layout, PopupWindow popup) {
        if (sCurrent != null && sCurrent.isShowing()) {
            sCurrent.dismiss();
        }
        sCurrent = popup;
        final View background = layout.findViewWithTag("popup_background");
        if (background != null) {
            background.setVisibility(View.VISIBLE);
        }
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (background != null) {
                    background.setVisibility(View.GONE);
                }
            }
        });
        popup.showAtLocation(ResourceUtil.getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /** A new game activity has no popup open. */
    public static void reset() {
        sCurrent = null;
    }

    public static PopupWindow getCurrentView() {
        return sCurrent;
    }

    public static void closeCurrentView() {
        if (sCurrent != null) {
            sCurrent.dismiss();
            sCurrent = null;
        }
    }

    /** Moves an open popup onto the layout now shown. */
    public static void rotateEvnt(View layout) {
        if (sCurrent != null && sCurrent.isShowing()) {
            show(layout, sCurrent);
        }
    }

    public static void showPopupOnCloseEvnt(View layout, PopupWindow popup) {
        show(layout, popup);
    }
}
