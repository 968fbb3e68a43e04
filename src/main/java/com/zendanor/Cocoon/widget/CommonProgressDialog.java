/*
 * Manages one ProgressDialogEx that is thrown away on hide() or dismiss() and rebuilt on the next
 * doShow(). The last style and message are cached so the rebuilt dialog gets them back. While no
 * dialog exists, setProgressStyle and setMessage do nothing, and they cache nothing either.
 */
package com.zendanor.Cocoon.widget;

import android.content.Context;

public class CommonProgressDialog {
    protected ProgressDialogEx mDialog;
    protected Context mContext;
    protected int mStyle;
    protected CharSequence mMessage;

    public CommonProgressDialog(Context context) {
        mContext = context;
        mDialog = new ProgressDialogEx(mContext);
    }

    public void setProgressStyle(int style) {
        if (mDialog != null) {
            mStyle = style;
            mDialog.setProgressStyle(mStyle);
        }
    }

    public void setMessage(CharSequence message) {
        if (mDialog != null) {
            mMessage = message;
            mDialog.setMessage(mMessage);
        }
    }

    public void doShow() {
        if (mDialog == null) {
            // After hide() or dismiss() the dialog is null, so a fresh one is built from the
            // cached style and message.
            mDialog = new ProgressDialogEx(mContext);
            mDialog.setProgressStyle(mStyle);
            mDialog.setMessage(mMessage);
        }
        mDialog.doShow();
    }

    public void hide() {
        if (mDialog != null) {
            mDialog.hide();
            mDialog = null;
        }
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    public boolean isShowing() {
        if (mDialog != null) {
            return mDialog.isShowing();
        }
        return false;
    }
}
