/*
 * Defines a Dialog whose nested Builder gathers a title, a message, button labels and click
 * listeners, then builds the dialog in one create call. create inflates a layout into a dialog
 * with the R.style.Dialog theme and copies the stored text into its views. Any button without a
 * label is hidden. Each listener is wrapped so that it receives the dialog and the matching
 * DialogInterface button constant.
 */
package com.melrotro.android.vibyte.ui.View;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrotro.android.vibyte.R;

public class ExitDialog extends Dialog {

    public ExitDialog(Context context) {
        super(context);
    }

    public ExitDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Setters only store values and return the builder for chaining; nothing reaches the views
     * until create runs, so later setter calls do not change a dialog that has already been built.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private android.content.DialogInterface.OnClickListener positiveListener;
        private android.content.DialogInterface.OnClickListener negativeListener;
        private View contentView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String text, android.content.DialogInterface.OnClickListener listener) {
            positiveButtonText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, android.content.DialogInterface.OnClickListener listener) {
            negativeButtonText = text;
            negativeListener = listener;
            return this;
        }

        /**
         * Builds a fresh dialog and layout on each call, using whatever was set on the builder at
         * that moment.
         */
        public ExitDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ExitDialog dialog = new ExitDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_exit_layout, null);
            // The layout is attached with full width and wrap-content height before its views are
            // filled in.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((TextView)layout.findViewById(R.id.title)).setText(title);
            // A label without a listener leaves the button visible but with no click handler; a
            // null label removes the button from the layout entirely through GONE.
            if (null != positiveButtonText) {
                ((Button)layout.findViewById(R.id.positiveButton)).setText(positiveButtonText);
                if (null != positiveListener) {
                    ((Button)layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The wrapper passes the dialog itself, so the listener can
                                    // dismiss it; the click handler shown here does not dismiss
                                    // it.
                                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }
            if (null != negativeButtonText) {
                ((Button)layout.findViewById(R.id.negativeButton)).setText(negativeButtonText);
                if (null != negativeListener) {
                    ((Button)layout.findViewById(R.id.negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                // With both labels null, both buttons are gone and the dialog has no button.
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }
            // A message takes precedence: contentView replaces the content area's children only
            // when no message was set.
            if (null != message) {
                ((TextView)layout.findViewById(R.id.message)).setText(message);
            } else if (null != contentView) {
                ((LinearLayout)layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout)layout.findViewById(R.id.content)).addView(contentView,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }

}
