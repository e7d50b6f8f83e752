/*
 * A progress dialog that the user cannot cancel and that shows a spinner with the loading text.
 * The text is taken from the context given to either constructor when the dialog is first created.
 */
package com.elsatro.bpmmsg;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

public class LoadingDialog extends ProgressDialog {

    private static int mTheme = R.style.CustomDialog;
    /**
     * Kept so onCreate can look up the loading string after construction.
     */
    private Context mContext;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public LoadingDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These settings are applied in onCreate, so they take effect when the dialog is first
        // shown.
        setCancelable(false);
        setMessage(mContext.getString(R.string.loading));
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

}
