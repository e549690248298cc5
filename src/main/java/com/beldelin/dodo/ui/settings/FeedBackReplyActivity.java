/*
 * Shows one feedback exchange passed in through intent extras: the user's question with its time,
 * and the reply with its time, which may contain links. It also lets the user post a follow-up
 * message to the same feedback endpoint. onCreate runs initViews before showReply, so the default
 * title is set first and the title extra can replace it. submit disables the button and shows a
 * loading dialog, and the callback undoes both. The overridden finish always returns to
 * MainActivity, so the title back button and a successful post both land there.
 */
package com.beldelin.dodo.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.analytics.TimeUtils;
import com.beldelin.dodo.net.ApiClient;
import com.beldelin.dodo.net.ResultCallback;
import com.beldelin.dodo.ui.MainActivity;
import com.beldelin.dodo.ui.dialog.LoadingDialog;
import com.beldelin.dodo.ui.view.TitleButtonListener;
import com.beldelin.dodo.ui.view.TitleView;
import com.beldelin.util.AppContext;
import com.beldelin.util.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackReplyActivity extends Activity implements View.OnClickListener,
        TitleButtonListener {

    private TitleView titleView;
    private TextView userTimeView;
    private TextView userContentView;
    private TextView adminTimeView;
    private TextView adminContentView;
    private EditText responseInput;
    Button submitButton;
    Context context;

    /**
     * When either the question time or the question text is empty, both user views are hidden. The
     * reply views stay visible whatever the extras hold.
     */
    private void showReply() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String qtime = bundle.getString("qtime");
        String question = bundle.getString("question");
        String atime = bundle.getString("atime");
        String answer = bundle.getString("answer");
        String title = bundle.getString("title");

        if (TextUtils.isEmpty(qtime) || TextUtils.isEmpty(question)) {
            userTimeView.setVisibility(View.GONE);
            userContentView.setVisibility(View.GONE);
        }

        // The extras hold seconds, which are turned into milliseconds, so "1500" becomes 1500000.
        // A null or non-numeric value throws, is ignored, and the time stays 0.
        long questionTime = 0L;
        try {
            questionTime = Long.valueOf(qtime) * 1000;
        } catch (Exception e) {
        }

        long answerTime = 0L;
        try {
            answerTime = Long.valueOf(atime) * 1000;
        } catch (Exception e) {
        }

        userTimeView.setText(TimeUtils.formatTime(questionTime, "yyyy-MM-dd HH:mm"));
        userContentView.setText(question);
        adminTimeView.setText(TimeUtils.formatTime(answerTime, "yyyy-MM-dd HH:mm"));

        // The answer is rendered as HTML, and LinkMovementMethod makes links inside it tappable.
        // An empty answer leaves the text view as the layout set it.
        if (!TextUtils.isEmpty(answer)) {
            adminContentView.setText(Html.fromHtml(answer));
            adminContentView.setClickable(true);
            adminContentView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // This overrides the default title that initViews set, which is why initViews has to run
        // first.
        if (!TextUtils.isEmpty(title)) {
            titleView.setTitle(title);
        }
    }

    /**
     * Unlike the first feedback screen there is no draft to clear. Success calls finish, which
     * takes the user back to MainActivity.
     */
    ResultCallback callback = new ResultCallback() {
        @Override
        public void onSuccess(String result) {
            submitButton.setEnabled(true);
            loadingDialog.dismiss();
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

    LoadingDialog loadingDialog;

    private void initViews() {
        titleView = (TitleView) findViewById(R.id.feedback_reply);
        userTimeView = (TextView) findViewById(R.id.feedback_user_time);
        userContentView = (TextView) findViewById(R.id.feedback_user_content);
        adminTimeView = (TextView) findViewById(R.id.feedback_admin_time);
        adminContentView = (TextView) findViewById(R.id.feedback_admin_content);
        responseInput = (EditText) findViewById(R.id.feedback_suggestion_response);
        submitButton = (Button) findViewById(R.id.feedback_response_submit);

        titleView.setTitleButtonClickListener(this);
        submitButton.setOnClickListener(this);

        titleView.setLeftIcon(R.drawable.title_back_normal);
        titleView.setTitle(R.string.feedback_response_title);

        loadingDialog = new LoadingDialog(this);
    }

    /**
     * With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task is brought forward and
     * the activities above it are removed. If it is already on top it is reused rather than
     * recreated. With none in the task, a new one starts.
     */
    @Override
    public void finish() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        super.finish();
        overridePendingTransition(R.anim.activity_scale_down_enter,
                R.anim.activity_scale_down_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = AppContext.getContext();
        setContentView(R.layout.setting_feedback_reply);
        initViews();
        showReply();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing after destruction stops a dialog that is still showing during a pending
        // request from outliving the window.
        loadingDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_response_submit:
                // Trimming makes a whitespace-only reply count as empty, so it shows the response
                // tip and sends nothing.
                String content = responseInput.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(getApplicationContext(), R.string.response_tip, Toast.LENGTH_LONG).show();
                } else {
                    // Passing null for the email makes org.json's put remove that key, so the
                    // request has no email field.
                    submit(context, content, null);
                }
                break;

            default :
                break;
        }
    }

    @Override
    public void onLeftButtonClick(View v) {
        finish();
    }

    @Override
    public void onRightButtonClick(View v) {
    }

    /**
     * Only a parsed reply with code 0 shows the success toast. Any other reply stays silent, and
     * the callback still finishes.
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
     * The JSON body is built first, and it is only sent when the network is connected. Disabling
     * the button before posting blocks duplicate requests until the callback runs.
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
            Toast.makeText(context, R.string.setting_network_failure, Toast.LENGTH_SHORT).show();
        }
    }
}
