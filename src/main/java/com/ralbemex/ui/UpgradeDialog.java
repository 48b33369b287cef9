package com.ralbemex.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldedor.credit.R;

public class UpgradeDialog extends Dialog {

    public UpgradeDialog(Context context, int theme) {
        super(context, theme);
    }

    public UpgradeDialog(Context context) {
        this(context, R.style.dialog);
    }

    /**
     * Builder class for creating an upgrade dialog.
     */
    public static class Builder {
        private boolean forceUpdate = false;

        /**
         * Constructor using a context for this builder and the {@link UpgradeDialog} it
         * creates.
         */
        public Builder(Context context) {
            mContext = context;
        }

        private Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private OnClickListener positiveButtonClickListener;
        private OnClickListener negativeButtonClickListener;

        /**
         * Set the message to display using the given CharSequence.
         * 
         * @param message
         * @return This Builder object to allow for chaining of calls to set methods
         */

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        /**
         * Set the message to display using the given resource id.
         * 
         * @param message
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setMessage(int message) {
            mMessage = mContext.getText(message);
            return this;
        }

        /**
         * Set the title display using the given resource id.
         * 
         * @param t
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setTitle(int t) {
            mTitle = mContext.getText(t);
            return this;
        }

        /**
         * Set the title using the given String.
         * 
         * @param t
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setTitle(CharSequence t) {
            mTitle = t;
            return this;
        }

        /**
         * Set the click action for the positive button.
         * 
         * @param listener
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setPositiveButtonClickListener(OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the click action for the negative button.
         * 
         * @param listener
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setNegativeButtonClickListener(OnClickListener listener) {
            this.negativeButtonClickListener = listener;
            return this;
        }

        public void setForceUpdate(boolean force) {
            forceUpdate = force;
        }

        public UpgradeDialog create() {

            LayoutInflater layoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final UpgradeDialog dialog = new UpgradeDialog(mContext, R.style.upgradedialog);
            dialog.setCanceledOnTouchOutside(true);
            // A forced upgrade cannot be dismissed by Back or a touch outside.
            dialog.setCancelable(!forceUpdate);

            View dialogView = layoutInflater.inflate(R.layout.dialog_upgrade, null);

            if (TextUtils.isEmpty(mTitle)) {
                dialogView.findViewById(R.id.title).setVisibility(View.GONE);
            } else {
                ((TextView) dialogView.findViewById(R.id.title)).setText(mTitle);
            }

            ImageView btnConfirm = (ImageView) dialogView.findViewById(R.id.confirm);
            TextView btnCancle = (TextView) dialogView.findViewById(R.id.cancel);

            if (positiveButtonClickListener != null) {
                btnConfirm.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
            if (forceUpdate) {
                View cancelView = dialogView.findViewById(R.id.cancelview);
                cancelView.setVisibility(View.GONE);
            } else {
                if (negativeButtonClickListener != null) {
                    btnCancle.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            negativeButtonClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            }

            ((TextView) dialogView.findViewById(R.id.content)).setText(mMessage);

            dialog.setContentView(dialogView);
            return dialog;
        }
    }

}
