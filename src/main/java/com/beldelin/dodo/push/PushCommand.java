package com.beldelin.dodo.push;

import android.content.Context;

import com.beldelin.dodo.AppPreferences;
import com.beldelin.dodo.core.Action;
import com.beldelin.dodo.core.NotificationHelper;
import com.beldelin.dodo.net.ApiClient;
import com.beldelin.dodo.net.ResultCallback;
import com.beldelin.log.Logger;
import com.beldelin.util.AppUtils;
import com.beldelin.util.NetworkUtil;
import com.beldelin.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs on the "push" alarm: asks the feedback host for what it holds for this device and shows
 * each new item once.
 *
 * Request: POST http://api.sampledev.example/user/push with no body; the token header names the
 * device. Answer (every part but code may be missing):
 * <pre>
 * {"code":0,
 *  "feedback":[{"id":"7","name":"Support","question":"...","qtime":"1400000000",
 *               "answer":"...","atime":"1400003600"}],
 *  "tips":[{"id":"3","title":"...","tip":"...","diagnoseId":"...","url":"...","type":0}],
 *  "upgrade":{"vc":12}}
 * </pre>
 * feedback: the device's feedback that has an answer (times in seconds, as FeedBackReplyActivity
 * reads them); tips: type 1 opens url, any other type the reply screen; upgrade: the latest
 * version code.
 */
public class PushCommand extends Action {
    private static final String TAG = "PushCommand";

    public PushCommand(String name, String value) {
        super(name, value);
    }

    /**
     * The next request is armed first, so a failed or skipped one is tried again after the
     * interval.
     */
    @Override
    public void execute(final Context context) {
        AppPreferences.setPushRequestTime((int) (System.currentTimeMillis() / 1000));
        PushAlarmManager.getInstance().startPushService(context, true);
        if (!NetworkUtil.isConnected(context)) {
            return;
        }
        ApiClient.getInstance().post(context, "http://api.sampledev.example/user/push", null, new ResultCallback() {
            @Override
            public void onFailure(int statusCode) {
                Logger.debugFormat(TAG, "push onFailure code %d", statusCode);
            }

            @Override
            public void onSuccess(String data) {
                handleResponse(context, data);
            }
        });
    }

    /**
     * The ids of each list are stored as the last pulled ones; an item whose id was in the last
     * pull is not shown again. An upgrade is shown once per version above the installed one.
     */
    static void handleResponse(Context context, String data) {
        try {
            JSONObject json = new JSONObject(data);
            if (json.optInt("code", -1) != 0) {
                return;
            }
            NotificationHelper helper = NotificationHelper.getInstance();

            JSONArray feedback = json.optJSONArray("feedback");
            if (feedback != null) {
                List<String> shown = Arrays.asList(AppPreferences.getNotificationFeedbackIds().split(","));
                List<String> ids = new ArrayList<String>();
                for (int i = 0; i < feedback.length(); i++) {
                    JSONObject item = feedback.getJSONObject(i);
                    String id = item.getString("id");
                    ids.add(id);
                    if (!shown.contains(id)) {
                        helper.showFeedbackNotification(item.optString("name"), item.optString("answer"),
                                item.optString("atime"), item.optString("question"), item.optString("qtime"));
                    }
                }
                AppPreferences.setNotificationFeedbackIds(StringUtil.join(',', ids));
            }

            JSONArray tips = json.optJSONArray("tips");
            if (tips != null) {
                List<String> shown = Arrays.asList(AppPreferences.getNotificationNotifyIds().split(","));
                List<String> ids = new ArrayList<String>();
                for (int i = 0; i < tips.length(); i++) {
                    JSONObject item = tips.getJSONObject(i);
                    String id = item.getString("id");
                    ids.add(id);
                    if (!shown.contains(id)) {
                        helper.showTipNotification(id, item.optString("title"), item.optString("tip"),
                                item.optString("diagnoseId"), item.optString("url"), item.optInt("type"));
                    }
                }
                AppPreferences.setNotificationNotifyIds(StringUtil.join(',', ids));
            }

            JSONObject upgrade = json.optJSONObject("upgrade");
            if (upgrade != null) {
                int vc = upgrade.optInt("vc");
                if (vc > AppUtils.getAppVersionCode(context) && vc > AppPreferences.getNotificationUpgradeTipVersion()) {
                    helper.showUpgradeNotification();
                    AppPreferences.setNotificationUpgradeTipVersion(vc);
                }
            }
        } catch (JSONException e) {
            Logger.errorWithTrace(TAG, "handleResponse", e);
        }
    }
}
