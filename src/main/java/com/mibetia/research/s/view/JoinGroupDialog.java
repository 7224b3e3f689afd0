package com.mibetia.research.s.view;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * An AlertDialog whose positive button does not close it by itself: its listener dismisses the
 * dialog once the input is accepted, so a refused invite code can be corrected.
 */
public class JoinGroupDialog extends AlertDialog {
    private OnClickListener positiveListener;

    public JoinGroupDialog(Context context) {
        super(context);
    }

    @Override
    public void setButton(int whichButton, CharSequence text, OnClickListener listener) {
        super.setButton(whichButton, text, listener);
        if (whichButton == BUTTON_POSITIVE) {
            positiveListener = listener;
        }
    }

    @Override
    public void show() {
        super.show();
        if (positiveListener != null) {
            getButton(BUTTON_POSITIVE).setOnClickListener(v -> positiveListener.onClick(this, BUTTON_POSITIVE));
        }
    }
}
