/*
 * Shows a spinner layout with the given string resource as its message, using the theme the caller
 * chooses; the message is set before the dialog is shown.
 */
package com.jalrarix.core.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.jalrarix.core.R;

/**
 * A modal spinner with a message.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int theme, int messageRes) {
        super(context, theme);
        setContentView(R.layout.core_loading_dialog);
        ((TextView) findViewById(R.id.core_loading_message)).setText(messageRes);
    }
}
