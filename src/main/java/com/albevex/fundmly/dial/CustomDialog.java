package com.albevex.fundmly.dial;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class CustomDialog extends Dialog {

    private Context context = null;
    private int resId=0;


    public CustomDialog(Context context, int theme) {
        this(context, theme, 0);
    }

    public CustomDialog(Context context, int theme, int resId) {
        super(context, theme);
        this.context = context;
        this.resId=resId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // resId names a layout resource; it is inflated here, when the dialog is first
        // created, not in the constructor. With 0 (the two-argument constructor) the caller
        // sets the content itself.
        if (resId != 0) {
            setContentView(resId);
        }
    }

}
