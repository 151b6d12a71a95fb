// Stand-in for the host SDK's result alerts: an alert with the result's message and an OK button.
package com.hangame.hsp.util;

import android.content.DialogInterface;

import com.hangame.hsp.HSPResult;
import com.hangame.hsp.ui.DialogManager;

public final class HSPResultUtil {
    private HSPResultUtil() {
    }

    public static void showErrorAlertDialog(HSPResult result) {
        showErrorAlertDialog(result, null);
    }

    public static void showErrorAlertDialog(HSPResult result, DialogInterface.OnClickListener okListener) {
        DialogManager.showAlertDialogWithOkButton("Error " + result.getCode(), result.getMessage(), okListener);
    }
}
