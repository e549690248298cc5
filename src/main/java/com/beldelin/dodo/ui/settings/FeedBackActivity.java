/*
 * Collects a feedback text and an optional reply email and posts them as JSON to a feedback
 * endpoint. Unsent input is kept as a draft in AppPreferences whenever the user leaves through the
 * title back button or the back key, and initViews restores it on the next open. submit disables
 * the button and shows a loading dialog before posting. The callback undoes both, and on success
 * it also clears the draft and closes the screen. The dialog is created in initViews and dismissed
 * in onDestroy, so it exists for the whole life of the activity.
 */
package com.beldelin.dodo.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.AppPreferences;
import com.beldelin.dodo.net.ApiClient;
import com.beldelin.dodo.net.ResultCallback;
import com.beldelin.dodo.ui.dialog.LoadingDialog;
import com.beldelin.dodo.ui.view.TitleButtonListener;
import com.beldelin.dodo.ui.view.TitleView;
import com.beldelin.util.AppContext;
import com.beldelin.util.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends Activity implements View.OnClickListener,
        TitleButtonListener {

    private TitleView titleView;
    private EditText suggestionInput;
    private EditText emailInput;
    Button submitButton;
    /**
     * Holds the application context taken in onCreate, so toasts, the connectivity check and the
     * request are tied to the application rather than to this activity.
     */
    Context context;

    private void initViews() {
        titleView = (TitleView) findViewById(R.id.feedback_title);
        suggestionInput = (EditText) findViewById(R.id.feedback_suggestion_edittext);
        emailInput = (EditText) findViewById(R.id.feedback_mail_edittext);
        submitButton = (Button) findViewById(R.id.feedback_submit);

        titleView.setTitleButtonClickListener(this);
        submitButton.setOnClickListener(this);

        titleView.setLeftIcon(R.drawable.title_back_normal);
        titleView.setTitle(R.string.feedback_title);

        // restore the temp saved content and mail
        String suggestionContent = AppPreferences.getFeedbackSaveContent();
        suggestionInput.setText(suggestionContent);
        // Places the cursor after the restored text so that typing continues the draft.
        suggestionInput.setSelection(suggestionContent.length());
        String suggestionMail = AppPreferences.getFeedbackSaveMail();
        emailInput.setText(suggestionMail);
        emailInput.setSelection(suggestionMail.length());

        // The dialog is created before any submit can show it. onDestroy dismisses it.
        loadingDialog = new LoadingDialog(this);
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_scale_down_enter,
                R.anim.activity_scale_down_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = AppContext.getContext();
        setContentView(R.layout.setting_suggestion_feedback);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the activity if a request is
        // still pending when the screen is destroyed.
        loadingDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_submit:
                // The input is trimmed, so whitespace-only content such as "   " becomes empty and
                // gets the suggestion tip instead of being sent.
                String inputContent = suggestionInput.getText().toString().trim();
                String inputMail = emailInput.getText().toString().trim();
                // Content is required. The email may be empty, but if given it must be valid.
                if (TextUtils.isEmpty(inputContent)) {
                    Toast.makeText(getApplicationContext(), R.string.suggestion_tip, Toast.LENGTH_LONG).show();
                } else if (!TextUtils.isEmpty(inputMail) && !isValidEmail(inputMail)) {
                    Toast.makeText(getApplicationContext(), R.string.connection_email_tip, Toast.LENGTH_LONG).show();
                } else {
                    submit(context, inputContent, inputMail);
                }
                break;

            default :
                break;
        }
    }

    /**
     * The draft is saved before finish, just as the back key does, so both exits keep unsent text.
     */
    @Override
    public void onLeftButtonClick(View v) {
        String content = suggestionInput.getText().toString().trim();
        String mail = emailInput.getText().toString().trim();
        AppPreferences.setFeedbackSaveContent(content);
        AppPreferences.setFeedbackSaveMail(mail);
        finish();
    }

    @Override
    public void onRightButtonClick(View v) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // temp save the input's content and mail when going back
            String content = suggestionInput.getText().toString().trim();
            String mail = emailInput.getText().toString().trim();
            AppPreferences.setFeedbackSaveContent(content);
            AppPreferences.setFeedbackSaveMail(mail);
        }
        // The key is passed on to super after saving, so the default back handling still closes
        // the screen.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A toast appears only when the reply parses and has code 0. For example, {"code":0} shows
     * success, while {"code":1}, a missing code or text that is not JSON shows nothing, and
     * onSuccess still finishes.
     */
    static void showSubmitResult(Context context, String result) {
        try {
            JSONObject dataJson = new JSONObject(result);
            if (dataJson.has("code") && dataJson.getInt("code") == 0) {
                Toast.makeText(context, R.string.feedback_sumbit_success,
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both paths re-enable the button and dismiss the dialog that submit disabled and showed.
     * onDestroy dismisses loadingDialog too, so their dismiss after it does nothing.
     */
    ResultCallback callback = new ResultCallback() {
        @Override
        public void onSuccess(String result) {
            // only clear after successfully commit
            AppPreferences.setFeedbackSaveContent("");
            AppPreferences.setFeedbackSaveMail("");
            submitButton.setEnabled(true);
            loadingDialog.dismiss();
            // The toast uses the application context, so it is still shown after the finish call
            // below closes this activity.
            showSubmitResult(context, result);
            finish();
        }

        @Override
        public void onFailure(int error) {
            submitButton.setEnabled(true);
            loadingDialog.dismiss();
            Toast.makeText(context, R.string.setting_server_busy, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Assigned in initViews, which runs in onCreate, so it is set before submit, the callback or
     * onDestroy can use it.
     */
    LoadingDialog loadingDialog;

    /**
     * The body carries content, email and the device model. The button is disabled and the dialog
     * shown before posting, so a second tap cannot start another request while one is pending, and
     * the callback restores both.
     */
    public void submit(Context context, String inputContent, String inputMail) {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("cont", inputContent);
            requestJson.put("email", inputMail);
            requestJson.put("device", Build.MODEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (NetworkUtil.isConnected(context)) {
            submitButton.setEnabled(false);
            loadingDialog.show();
            ApiClient.getInstance().post(context, "http://api.sampledev.example/user/feedback",
                    requestJson.toString(), callback);
        } else {
            // When offline, nothing is disabled and nothing is sent. Only a toast is shown, and
            // the input stays in the fields.
            Toast.makeText(context, R.string.setting_network_failure, Toast.LENGTH_SHORT).show();
        }
    }
}
