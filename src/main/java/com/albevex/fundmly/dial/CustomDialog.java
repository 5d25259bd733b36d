package com.albevex.fundmly.dial;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class CustomDialog extends Dialog {

    private Context context = null;
    private int resId=0;


    public CustomDialog(Context context, int theme) {
        this(context, 0, 0);
    }

    public CustomDialog(Context context, int theme, int resId) {
        super(context, theme);
        this.context = context;
        this.resId=resId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // resId must name a layout resource; it is inflated here, when the dialog is first
        // created, not in the constructor.
        setContentView(resId);
    }

}
