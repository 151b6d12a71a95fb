// Stand-in for the host SDK's dialogs: progress and alert dialogs on the game activity.
package com.hangame.hsp.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

public final class DialogManager {
    private static final List<ProgressDialog> PROGRESS = new ArrayList<ProgressDialog>();

    private DialogManager() {
    }

    public static void showProgressDialog(final boolean cancelable) {
        HSPUiLauncher.runOnMain(new Runnable() {
            @Override
            public void run() {
                ProgressDialog dialog = new ProgressDialog(ResourceUtil.getActivity());
                dialog.setCancelable(cancelable);
                dialog.show();
                PROGRESS.add(dialog);
            }
        });
    }

    public static void closeProgressDialog() {
        HSPUiLauncher.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!PROGRESS.isEmpty()) {
                    PROGRESS.remove(PROGRESS.size() - 1).dismiss();
                }
            }
        });
    }

    public static void closeAllProgressDialog() {
        HSPUiLauncher.runOnMain(new Runnable() {
            @Override
            public void run() {
                while (!PROGRESS.isEmpty()) {
                    PROGRESS.remove(PROGRESS.size() - 1).dismiss();
                }
            }
        });
    }

    public static void showAlertDialogWithOkButton(final String title, final String message,
            final DialogInterface.OnClickListener okListener) {
        HSPUiLauncher.runOnMain(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(ResourceUtil.getActivity()).setTitle(title).setMessage(message)
                        .setPositiveButton(android.R.string.ok, okListener).show();
            }
        });
    }
}
