/*
 * A loading dialog built from the dialog_loading layout with the MyDialogStyle theme. Both factory
 * methods build the same dialog.
 */
package com.ws.app.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.ws.app.notarization.R;

/**
 * The shared loading dialog: a spinner with a message.
 */
public class CustomProgressDialog extends Dialog {
    private CustomProgressDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        setContentView(R.layout.dialog_loading);
        // Only outside touches are blocked; the back key can still cancel the dialog.
        setCanceledOnTouchOutside(false);
    }

    public static CustomProgressDialog createDialog(Context context) {
        return new CustomProgressDialog(context);
    }

    public static CustomProgressDialog createDialogNew(Context context) {
        return new CustomProgressDialog(context);
    }

    /**
     * A null or empty message keeps the layout's own text.
     */
    public void setMessage(String msg) {
        if (msg != null && !msg.isEmpty()) {
            ((TextView) findViewById(R.id.loading_msg)).setText(msg);
        }
    }
}
