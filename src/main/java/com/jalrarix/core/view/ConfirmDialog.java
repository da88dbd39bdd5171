/*
 * Builds a confirmation dialog. The Builder gathers a title resource, a message and two optional
 * buttons, and create inflates a fixed layout into a ConfirmDialog with a fixed style and binds
 * each part. A zero title resource hides the title, and a button whose text is null is hidden. A
 * button with no listener just dismisses the dialog. A button with a listener calls it with the
 * dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE instead, and the dialog stays open unless the
 * listener dismisses it. create does not show the dialog.
 */
package com.jalrarix.core.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalrarix.core.R;

/**
 * A title, a message and two buttons, built with {@link Builder}.
 */
public class ConfirmDialog extends Dialog {

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        /**
         * Zero, the int default, means no title, and create then hides the title view.
         */
        private int titleRes;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Null text hides this button in create; null listener with non-null text makes the button
         * only dismiss the dialog.
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public ConfirmDialog create() {
            final ConfirmDialog dialog = new ConfirmDialog(context, R.style.dialog);
            // The content view must be set before the findViewById lookups below, which search the
            // dialog's inflated layout.
            dialog.setContentView(R.layout.core_confirm_dialog);
            TextView title = (TextView) dialog.findViewById(R.id.core_confirm_title);
            if (titleRes != 0) {
                title.setText(titleRes);
            } else {
                title.setVisibility(View.GONE);
            }
            ((TextView) dialog.findViewById(R.id.core_confirm_message)).setText(message);
            // Both buttons go through the same binding, so each one separately follows the hide,
            // dismiss or callback rules.
            bindButton(dialog, (Button) dialog.findViewById(R.id.core_confirm_positive),
                    positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, (Button) dialog.findViewById(R.id.core_confirm_negative),
                    negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        private void bindButton(final ConfirmDialog dialog, Button button, String text,
                final DialogInterface.OnClickListener listener, final int which) {
            // A button is shown only when it was given text; its listener alone does not make it
            // visible.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // With a listener, the dialog is not dismissed here; closing it is left to
                        // the listener through the DialogInterface it receives.
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
