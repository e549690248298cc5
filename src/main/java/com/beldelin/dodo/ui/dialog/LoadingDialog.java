/*
 * Shows a loading dialog built from its own layout, which a touch outside the dialog does not
 * cancel, and finds the tip text view once that layout is set.
 */
package com.beldelin.dodo.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.easy.battery.doctor.R;

public class LoadingDialog extends AlertDialog {
    private TextView tipText;

    public LoadingDialog(Context context) {
        super(context);
    }

    private void initViews() {
        tipText = (TextView) findViewById(R.id.tip_text);
    }

   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_dialog);
        setCanceledOnTouchOutside(false);
        initViews();
   }
}
