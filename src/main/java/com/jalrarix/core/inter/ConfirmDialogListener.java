package com.jalrarix.core.inter;

import android.content.DialogInterface;

/**
 * Buttons of a confirm dialog.
 */
public interface ConfirmDialogListener {

    /**
     * Each call gets the dialog whose button was pressed.
     */
    void onPositive(DialogInterface dialog);

    void onNegative(DialogInterface dialog);
}
