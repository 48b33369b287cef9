/*
 * A Dialog with a default theme, plus a Builder that collects a title, a message, up to two
 * buttons and an optional close control. create then inflates view_pop_dialog and fills it in.
 * Each create builds a new dialog and view from the builder's current values, so one builder can
 * make several dialogs. Button clicks go to the listeners with the dialog and BUTTON_POSITIVE or
 * BUTTON_NEGATIVE.
 */
package com.ralbemex.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaldedor.credit.R;

public class PopTextDialog extends Dialog {
    public PopTextDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Themes with R.style.dialog; create uses only this constructor.
     */
    public PopTextDialog(Context context) {
        this(context, R.style.dialog);
    }

    /**
     * Each setter returns the builder so calls can be chained; calling the same setter again
     * replaces the earlier value.
     */
    public static class Builder {
        private Context mContext;

        private CharSequence mMessage;
        private CharSequence mTitle;

        private CharSequence mPositiveButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private CharSequence mNegativeButtonText;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private boolean mShowClose;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setMessage(int message) {
            // The resource id is turned into text at once with the builder's context, so an
            // unknown id fails here rather than in create.
            mMessage = mContext.getText(message);
            return this;
        }

        public Builder setTitle(int t) {
            mTitle = mContext.getText(t);
            return this;
        }

        public Builder setTitle(CharSequence t) {
            mTitle = t;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText,
                DialogInterface.OnClickListener listener) {
            // A null listener still shows the button with this text, but create gives it no click
            // handler.
            mPositiveButtonText = mContext.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence positiveButtonText,
                DialogInterface.OnClickListener listener) {
            mPositiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                DialogInterface.OnClickListener listener) {
            mNegativeButtonText = mContext.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence negativeButtonText,
                DialogInterface.OnClickListener listener) {
            mNegativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Off by default, so the close control stays hidden unless this is called with true.
         */
        public Builder setShowClose(boolean show) {
            mShowClose = show;
            return this;
        }

        public PopTextDialog create() {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final PopTextDialog dialog = new PopTextDialog(mContext);
            // Touching outside cancels, and so dismisses, the dialog without calling either button
            // listener.
            dialog.setCanceledOnTouchOutside(true);

            View layout = inflater.inflate(R.layout.view_pop_dialog, null);

            // A null or empty title removes the whole title area, not just its text.
            if (TextUtils.isEmpty(mTitle)) {
                layout.findViewById(R.id.pop_title_parent).setVisibility(View.GONE);
            } else {
                ((TextView) layout.findViewById(R.id.pop_title)).setText(mTitle);
            }

            Button btnConfirm = (Button) layout.findViewById(R.id.pop_confirm);
            Button btnCancle = (Button) layout.findViewById(R.id.pop_cancel);
            View btnDivider = layout.findViewById(R.id.pop_btn_divider);
            View close = layout.findViewById(R.id.pop_close);

            if (mShowClose) {
                close.setVisibility(View.VISIBLE);
                close.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A plain dismiss; no button listener is told.
                        dialog.dismiss();
                    }
                });
            } else {
                close.setVisibility(View.GONE);
            }

            // With no positive text, the confirm button and the divider go, and cancel takes the
            // single-button background. The negative branch below mirrors this, so with neither
            // text set no button remains.
            if (mPositiveButtonText != null) {
                btnConfirm.setText(mPositiveButtonText);
                if (positiveButtonClickListener != null) {
                    btnConfirm.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // The dialog is not dismissed here; the listener has to do that.
                            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                btnConfirm.setVisibility(View.GONE);
                btnCancle.setBackgroundResource(R.drawable.btn_setup_selector);
                btnDivider.setVisibility(View.GONE);
            }

            if (mNegativeButtonText != null) {
                btnCancle.setText(mNegativeButtonText);
                if (negativeButtonClickListener != null) {
                    btnCancle.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // As with confirm, dismissing is left to the listener.
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                btnCancle.setVisibility(View.GONE);
                btnConfirm.setBackgroundResource(R.drawable.btn_setup_selector);
                btnDivider.setVisibility(View.GONE);
            }

            ((TextView) layout.findViewById(R.id.pop_content)).setText(mMessage);

            // The content is set but the dialog is not shown; the caller has to call show.
            dialog.setContentView(layout);
            return dialog;
        }

    }
}
