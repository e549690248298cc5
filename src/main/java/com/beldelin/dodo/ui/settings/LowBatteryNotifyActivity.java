/*
 * Hosts a low-battery alert: on creation it writes a status record and shows a dialog whose
 * message includes the configured battery threshold. Cancelling, ignoring and choosing to save
 * power all finish the activity, and saving power first opens MainActivity. onStart and onStop
 * open and close an analytics session in pairs, and each start also logs a low-battery popup
 * event.
 */
package com.beldelin.dodo.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.easy.battery.doctor.R;
import com.flurry.android.FlurryAgent;
import com.beldelin.dodo.analytics.EventLogger;
import com.beldelin.dodo.battery.AppSettings;
import com.beldelin.dodo.database.TestOperRecordDataManager;
import com.beldelin.dodo.ui.MainActivity;
import com.beldelin.dodo.ui.dialog.CustomAlertDialog;
import com.beldelin.util.AppContext;

public class LowBatteryNotifyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.setting_low_battery_notify);
        super.onCreate(savedInstanceState);
        TestOperRecordDataManager.recordStatus(AppContext.getContext(),
                "[LowBatteryNotify] 弹出低电量提醒对话框", TestOperRecordDataManager.STATE_5);
        showLowBatteryDialog();
    }

    private void showLowBatteryDialog() {
        // The application context is used for the message and to launch MainActivity. Starting an
        // activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, which is why the flag
        // is added below.
        final Context context = AppContext.getContext();
        CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.setTitle(R.string.app_name);
        dialog.setLeftIcon(R.drawable.ic_launcher);

        String msgFormat = context.getResources().getString(R.string.setting_low_battery_notify);
        // The threshold gets a percent sign before it is put into the format, so a setting of 20
        // appears as "20%".
        String msg = String.format(msgFormat, AppSettings.getLowBatterySpinner() + "%");
        dialog.setMessage(msg);
        // Back or a touch outside cancels the dialog, and the listener then finishes, so no empty
        // activity is left behind the dialog.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        dialog.setLeftButton(R.string.ignore, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before finish so that its window closes while its owning
                // activity still exists.
                dialog.dismiss();
                finish();
            }
        });

        dialog.setRightButton(R.string.Save_power, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(LowBatteryNotifyActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        // The event is logged on every start, so coming back to this screen logs the popup again.
        EventLogger.logEventWithParam(true, "popup", "type", "low");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ending the session in onStop keeps every start paired with one stop.
        FlurryAgent.onEndSession(this);
    }
}
