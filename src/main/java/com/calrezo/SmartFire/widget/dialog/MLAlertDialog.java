package com.calrezo.SmartFire.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's alert dialog. Callers fill the Builder, call create(), then show() on the Builder,
 * which builds and shows the dialog.
 */
public class MLAlertDialog {

    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
