/*
 * Wraps an AlertDialog.Builder so a caller can set up a non-cancelable alert through setters that
 * guard against null or -1, then build it with create(). Every constructor makes the builder and
 * turns off cancel-on-back before it applies the message, so the setters and create() always work
 * on a builder that exists. The builder is transient, so serialization and the Parcelable path
 * carry only the message id. The Parcelable path writes the whole object as a Serializable, so a
 * restored instance has a null builder and is useful only for getMsgId().
 */
package com.zendanor.Cocoon.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.io.Serializable;

public class CommonAlertDialog implements Serializable, Parcelable {

    private static final boolean DEBUG = false;

    /**
     * Transient, so it is left out of serialization and comes back null in a restored copy.
     */
    private transient AlertDialog.Builder mAlertDialog;
    /**
     * Stays 0 for dialogs built from a String message, since only the int constructors set it.
     */
    private int mMsgId;

    public CommonAlertDialog(Context context, String msg) {
        mAlertDialog = new AlertDialog.Builder(context);
        mAlertDialog.setCancelable(false);
        setDialogMessage(msg);
    }

    public CommonAlertDialog(Context context, int msgId) {
        mMsgId = msgId;
        mAlertDialog = new AlertDialog.Builder(context);
        mAlertDialog.setCancelable(false);
        setDialogMessage(msgId);
    }

    public CommonAlertDialog(Context context, int msgId, int buttonLabel) {
        mMsgId = msgId;
        mAlertDialog = new AlertDialog.Builder(context);
        mAlertDialog.setCancelable(false);
        setDialogMessage(msgId);
        // The listener does nothing, so pressing the button only dismisses the dialog.
        mAlertDialog.setPositiveButton(buttonLabel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    /**
     * Passing -1 for either id skips that part; for example, iconId -1 with a real title id sets
     * only the title.
     */
    public void setDialogIconTitle(int iconId, int TitleId) {
        if (-1 != iconId) {
            mAlertDialog.setIcon(iconId);
        }
        if (-1 != TitleId) {
            mAlertDialog.setTitle(TitleId);
        }
    }

    public void setDialogTitle(String title) {
        if (title != null) {
            mAlertDialog.setTitle(title);
        }
    }

    /**
     * -1 leaves any message already set untouched.
     */
    public void setDialogMessage(int msg) {
        if (-1 != msg) {
            mAlertDialog.setMessage(msg);
        }
    }

    public void setDialogMessage(String msg) {
        if (msg != null) {
            mAlertDialog.setMessage(msg);
        }
    }

    /**
     * A null or empty array leaves the builder's items as they were; the listener receives the
     * index of the clicked item.
     */
    public void setDialogItems(String[] items, DialogInterface.OnClickListener listener) {
        if (items != null && items.length != 0) {
            mAlertDialog.setItems(items, listener);
        }
    }

    /**
     * Unlike the String overload, the id is passed on without any check.
     */
    public void setPositiveListener(int stringId, DialogInterface.OnClickListener listener) {
        mAlertDialog.setPositiveButton(stringId, listener);
    }

    public void setPositiveListener(String text, DialogInterface.OnClickListener listener) {
        if (text != null) {
            mAlertDialog.setPositiveButton(text, listener);
        }
    }

    public void setNegativeListener(int stringId, DialogInterface.OnClickListener listener) {
        mAlertDialog.setNegativeButton(stringId, listener);
    }

    public void setNegativeListener(String text, DialogInterface.OnClickListener listener) {
        if (text != null) {
            mAlertDialog.setNegativeButton(text, listener);
        }
    }

    public void setNutralListener(int stringId, DialogInterface.OnClickListener listener) {
        mAlertDialog.setNeutralButton(stringId, listener);
    }

    public void setNutralListener(String text, DialogInterface.OnClickListener listener) {
        if (text != null) {
            mAlertDialog.setNeutralButton(text, listener);
        }
    }

    public void setDialogView(View view) {
        mAlertDialog.setView(view);
    }

    public Dialog create() {
        return mAlertDialog.create();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            // A RuntimeException here is swallowed, and then nothing is written.
            dest.writeSerializable(this);
        } catch (RuntimeException e) {
        }
    }

    public static final Parcelable.Creator<CommonAlertDialog> CREATOR
        = new Parcelable.Creator<CommonAlertDialog>() {
        @Override
        public CommonAlertDialog createFromParcel(Parcel source) {
            try {
                return (CommonAlertDialog) source.readSerializable();
            } catch (RuntimeException e) {
                // Returns null rather than throwing when the serialized form cannot be read back.
                return null;
            }
        }

        @Override
        public CommonAlertDialog[] newArray(int size) {
            return new CommonAlertDialog[size];
        }
    };

    public int getMsgId() {
        return mMsgId;
    }
}
