package com.jalrarix.core.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.jalrarix.core.R;
import com.jalrarix.core.inter.ConfirmDialogListener;

/**
 * Confirm dialogs whose two buttons report to a {@link ConfirmDialogListener}.
 */
public class DialogUtil {

    public static void showConfrimDialog(Context context, int titleRes, int msgRes, int okRes,
            int cancelRes, ConfirmDialogListener listener) {
        show(new AlertDialog.Builder(context).setTitle(titleRes), msgRes, okRes, cancelRes,
                listener);
    }

    public static void showConfrimDialog(Context context, int msgRes, int okRes,
            ConfirmDialogListener listener) {
        show(new AlertDialog.Builder(context), msgRes, okRes, R.string.core_ui_cancel, listener);
    }

    private static void show(AlertDialog.Builder builder, int msgRes, int okRes, int cancelRes,
            final ConfirmDialogListener listener) {
        builder.setMessage(msgRes)
                .setPositiveButton(okRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositive(dialog);
                    }
                })
                .setNegativeButton(cancelRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNegative(dialog);
                    }
                })
                .show();
    }
}
