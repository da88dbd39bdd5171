package com.jalrarix.core.inter;

import android.content.DialogInterface;

/**
 * The OK button of a confirm dialog.
 */
public interface DialogOnPositiveListener {

    /**
     * Gets the dialog whose OK button was pressed.
     */
    void onPositive(DialogInterface dialog);
}
