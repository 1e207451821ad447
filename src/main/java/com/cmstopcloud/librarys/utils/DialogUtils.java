/*
 * Builds alert dialogs whose button clicks go to a two-method listener instead of the builder's
 * own handlers. getInstance makes a new helper for each call. The dialog is built first, and its
 * buttons are wired when it is shown, because AlertDialog buttons are available only after that.
 */
package com.cmstopcloud.librarys.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {
    private final Context context;

    public interface OnAlertDialogListener {
        void onPositiveClick(Dialog dialog, android.view.View view);

        void onNegativeClick(Dialog dialog, android.view.View view);
    }

    private DialogUtils(Context context) {
        this.context = context;
    }

    public static DialogUtils getInstance(Context context) {
        return new DialogUtils(context);
    }

    /**
     * A null title or cancel text leaves that part out. The buttons hand the dialog to the listener
     * without closing it.
     */
    public Dialog createAlertDialog(String title, String msg, String ok, String cancel,
                                    final OnAlertDialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(ok, null);
        if (cancel != null) {
            builder.setNegativeButton(cancel, null);
        }
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                        v -> listener.onPositiveClick(dialog, v));
                // Guards the negative lookup, since cancel may have been null and then no negative
                // button was added.
                if (dialog.getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(
                            v -> listener.onNegativeClick(dialog, v));
                }
            }
        });
        return dialog;
    }
}
