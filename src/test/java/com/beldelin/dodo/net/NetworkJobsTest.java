/*
 * Drives the app's networked jobs end to end under Robolectric. Each test starts a local
 * BackendServer, points the JVM's HTTP proxy at its port and resets the app through
 * AppStart.freshProcess. It then works the screens, alarms or BatteryService, and checks both what
 * the server stored and what the app showed as toasts, dialogs, notifications or database rows.
 * The private helpers are shared by all the tests: next and follow walk the chain of started
 * activities, setNetwork swaps the shadow connectivity state, back ages stored second-based times,
 * and reports and countRecords read what was sent or kept.
 */
package com.beldelin.dodo.net;

import static com.beldelin.dodo.AppStart.alarm;
import static com.beldelin.dodo.AppStart.fire;
import static com.beldelin.dodo.AppStart.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.beldelin.dodo.AppPreferences;
import com.beldelin.dodo.AppStart;
import com.beldelin.dodo.UsageStats;
import com.beldelin.dodo.analytics.TimeUtils;
import com.beldelin.dodo.battery.PreferenceStore;
import com.beldelin.dodo.core.BatteryReceiver;
import com.beldelin.dodo.core.BatteryService;
import com.beldelin.dodo.database.TestOperRecordDataManager;
import com.beldelin.dodo.stats.OperRecord;
import com.beldelin.dodo.ui.AppInitTask;
import com.beldelin.dodo.ui.MainActivity;
import com.beldelin.dodo.ui.settings.FeedBackActivity;
import com.beldelin.dodo.ui.settings.FeedBackReplyActivity;
import com.beldelin.dodo.ui.settings.SettingActivity;
import com.beldelin.util.AppUtils;
import com.easy.battery.doctor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The network jobs run from the app's start against the backend stand-in (stubs/backend), which
 * each test starts on a free port of 127.0.0.1 and the app reaches through the JVM's proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {

    /**
     * Download link the server advertises with each version; the settings test checks that the
     * update intent carries it unchanged, and installMarketFor registers the market app for
     * exactly this URL.
     */
    private static final String UPDATE_URL = "http://update-server.example/battery-doctor-13.apk";

    private Application app;
    private BackendServer server;
    private ShadowNotificationManager notifications;
    /**
     * The first active NetworkInfo seen, kept so that setNetwork(true) can put the same object
     * back after setNetwork(false) replaced it with null.
     */
    private NetworkInfo network;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server bind any free port; getPort, read below for the proxy setting,
        // gives the port actually bound.
        server = new BackendServer(0);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        AppStart.freshProcess();
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // Both proxy properties are cleared so that later tests in the same JVM do not route
        // through the stopped server's port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    // ---- the app's start, screens and alarms

    /** Launches the activity the app started last. */
    private Activity next() throws Exception {
        // getNextStartedActivity removes the intent it returns, so each call moves one step along
        // the started activities; a null fails here instead of in launch.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        return AppStart.launch(intent);
    }

    /** Launches intent and follows the activities it starts until one is an until. */
    private Activity follow(Intent intent, Class<? extends Activity> until) throws Exception {
        Activity activity = AppStart.launch(intent);
        // Launches along the chain until the activity is of the wanted class;
        // peekNextStartedActivity leaves the intent queued, so next still finds and consumes it.
        while (!until.isInstance(activity)) {
            until(() -> shadowOf(app).peekNextStartedActivity() != null);
            activity = next();
        }
        return activity;
    }

    private Activity open(Class<? extends Activity> screen) throws Exception {
        return AppStart.launch(new Intent(app, screen));
    }

    private void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Captured only on the first call: once the shadow holds null, getActiveNetworkInfo
        // returns null and the connected info would be lost.
        if (network == null) {
            network = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(connected ? network : null);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void pressBack(Activity activity) {
        // A down and an up event, as a real key press sends, so back handling fires whichever of
        // the two it reacts to.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Makes the market app a handler of url, so the app prefers it. */
    private void installMarketFor(String url) {
        // Registering this ResolveInfo for the URL makes the market package resolvable, which is
        // why the update intent later names "com.android.vending" as its package.
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "com.android.vending";
        market.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(url)), market);
    }

    /** Today, or days before, as the app's yyyyMMdd number. */
    private static int date(int daysBefore) {
        // daysBefore is widened by the long constant, so large offsets do not overflow int;
        // date(1) formats the time 24 hours ago, giving yesterday's eight-digit yyyyMMdd as an
        // int.
        return Integer.parseInt(TimeUtils.formatTime(System.currentTimeMillis() - daysBefore * 86400000L, "yyyyMMdd"));
    }

    private static int now() {
        // Seconds since the epoch, the unit of the stored times that back and the AppPreferences
        // setters handle.
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** Moves a stored time (seconds) back, as if that much time had passed since it was stored. */
    private static void back(String key, int seconds) {
        // A missing key reads as 0 and becomes negative; back("check_upgrad_time", 259200) moves
        // the stored check three days (3 × 86400 s) into the past.
        PreferenceStore.putIntPref(key, PreferenceStore.getIntPref(key, 0) - seconds);
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private List<Map<String, Object>> reports(String kind) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> report : server.reports()) {
            // kind.equals tolerates reports that have no "kind" entry, which are skipped.
            if (kind.equals(report.get("kind"))) {
                found.add(report);
            }
        }
        return found;
    }

    private int countRecords(String selection, String... args) {
        // The cursor is closed right after counting, so polling this in until leaves no open
        // cursors behind.
        Cursor cursor = app.getContentResolver().query(OperRecord.contentUri, OperRecord.projection, selection, args, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    // ---- 1. feedback

    @Test
    public void feedbackDraftIsKeptThenPostedAndStored() throws Exception {
        Activity main = AppStart.startApp(false);
        main.findViewById(R.id.title_right_btn).performClick();
        Activity settings = next();
        assertTrue(settings instanceof SettingActivity);
        settings.findViewById(R.id.feedback).performClick();
        Activity feedback = next();
        // The draft ends with a space; the check on the reopened screen expects it without one, so
        // the kept draft is trimmed.
        type(feedback, R.id.feedback_suggestion_edittext, "Battery drains overnight ");
        type(feedback, R.id.feedback_mail_edittext, "me@mail.example");
        // Back with typed text finishes the screen and keeps the draft, which the reopened screen
        // shows again.
        pressBack(feedback);
        assertTrue(feedback.isFinishing());

        settings.findViewById(R.id.feedback).performClick();
        Activity again = next();
        assertEquals("Battery drains overnight", text(again, R.id.feedback_suggestion_edittext));
        assertEquals("me@mail.example", text(again, R.id.feedback_mail_edittext));
        again.findViewById(R.id.feedback_submit).performClick();
        // The loading dialog is already showing right after the click, before the answer arrives.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        until(again::isFinishing);

        List<Map<String, Object>> stored = server.feedback();
        assertEquals(1, stored.size());
        assertEquals("Battery drains overnight", stored.get(0).get("cont"));
        assertEquals("me@mail.example", stored.get(0).get("email"));
        assertEquals(Build.MODEL, stored.get(0).get("device"));
        assertEquals(AppUtils.getDeviceUuid(app), stored.get(0).get("uid"));
        assertEquals(app.getString(R.string.feedback_sumbit_success), toast());
        assertFalse(loading.isShowing());
        // A successful post empties both saved drafts.
        assertEquals("", AppPreferences.getFeedbackSaveContent());
        assertEquals("", AppPreferences.getFeedbackSaveMail());
    }

    @Test
    public void feedbackChecksItsInputAndSurvivesFailures() throws Exception {
        Activity feedback = open(FeedBackActivity.class);
        // Checks run in this order: empty suggestion, then a malformed mail address, then the
        // network; each failure only toasts.
        feedback.findViewById(R.id.feedback_submit).performClick();
        assertEquals(app.getString(R.string.suggestion_tip), toast());
        type(feedback, R.id.feedback_suggestion_edittext, "Screen stays on");
        type(feedback, R.id.feedback_mail_edittext, "me@");
        feedback.findViewById(R.id.feedback_submit).performClick();
        assertEquals(app.getString(R.string.connection_email_tip), toast());
        // An empty mail passes validation, so this submit reaches the network check.
        type(feedback, R.id.feedback_mail_edittext, "");
        setNetwork(false);
        feedback.findViewById(R.id.feedback_submit).performClick();
        assertEquals(app.getString(R.string.setting_network_failure), toast());
        // A failed check leaves the button enabled and sends nothing, as the empty server list
        // confirms.
        assertTrue(feedback.findViewById(R.id.feedback_submit).isEnabled());
        setNetwork(true);
        assertTrue(server.feedback().isEmpty());

        // Leaving while the request runs: its answer comes to a destroyed screen.
        ActivityController<FeedBackActivity> leaving = Robolectric.buildActivity(FeedBackActivity.class).setup();
        type(leaving.get(), R.id.feedback_suggestion_edittext, "Sent while leaving");
        leaving.get().findViewById(R.id.feedback_submit).performClick();
        // The screen is destroyed while the request runs; the post must still be stored and its
        // success toast still shown.
        leaving.pause().stop().destroy();
        until(() -> server.feedback().size() == 1);
        until(() -> app.getString(R.string.feedback_sumbit_success).equals(toast()));
        // The same for a follow-up sent from the reply screen.
        ActivityController<FeedBackReplyActivity> replying = Robolectric.buildActivity(FeedBackReplyActivity.class,
                new Intent(app, FeedBackReplyActivity.class).putExtra("question", "Sent while leaving")).setup();
        type(replying.get(), R.id.feedback_suggestion_response, "Follow-up while leaving");
        replying.get().findViewById(R.id.feedback_response_submit).performClick();
        replying.pause().stop().destroy();
        // The reply screen's toast text is not checked; only the arrival of a new toast after the
        // destroy is awaited.
        int toasts = ShadowToast.shownToastCount();
        until(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Follow-up while leaving", server.feedback().get(1).get("cont"));

        // No server: busy, and the screen and its draft stay.
        server.stop();
        feedback.findViewById(R.id.feedback_submit).performClick();
        until(() -> app.getString(R.string.setting_server_busy).equals(toast()));
        assertFalse(feedback.isFinishing());
        assertTrue(feedback.findViewById(R.id.feedback_submit).isEnabled());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- 2. upgrade check

    @Test
    public void forcedUpgradeAtStartOffersTheUpdateAndCancelCloses() throws Exception {
        // A second argument of 1 marks the version as required, which the start flow turns into
        // the dialog checked below.
        server.setVersion(13, 1, "Version 1.3: faster estimates", UPDATE_URL);
        Activity main = AppStart.startApp(false);
        until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Version 1.3: faster estimates", text(dialog, R.id.message));
        // Cancel on a required update closes the dialog and finishes the main screen as well.
        dialog.findViewById(R.id.left_btn).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(main.isFinishing());

        // Within three days the main screen asks again but shows no dialog; three days on it does.
        ShadowDialog.reset();
        open(MainActivity.class);
        // With the last check under three days old, the main screen raises no dialog even after
        // 2000 ms of settling.
        AppStart.settle(2000);
        assertNull(ShadowDialog.getLatestDialog());
        // 259200 s is three days, so the stored check time now lies past the limit and the next
        // start prompts again.
        back("check_upgrad_time", 259200);
        open(MainActivity.class);
        until(() -> ShadowDialog.getLatestDialog() != null);
    }

    @Test
    public void settingsUpgradeCheckComparesVersionsAndReportsFailures() throws Exception {
        Activity settings = open(SettingActivity.class);
        // Version 12 with this note makes the check show the up-to-date message rather than an
        // update offer.
        server.setVersion(12, 0, "Same version", UPDATE_URL);
        settings.findViewById(R.id.check_update).performClick();
        until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(app.getString(R.string.setting_version), text(ShadowDialog.getLatestDialog(), R.id.message));

        server.setVersion(13, 0, "Version 1.3", UPDATE_URL);
        installMarketFor(UPDATE_URL);
        ShadowDialog.reset();
        settings.findViewById(R.id.check_update).performClick();
        until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog optional = ShadowDialog.getLatestDialog();
        assertEquals("Version 1.3", text(optional, R.id.message));
        // The right button of the optional offer starts a view intent for the download URL,
        // targeted at the market package, and leaves the settings screen open.
        optional.findViewById(R.id.right_btn).performClick();
        Intent update = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals(UPDATE_URL, update.getDataString());
        assertEquals("com.android.vending", update.getPackage());
        assertFalse(optional.isShowing());
        assertFalse(settings.isFinishing());

        server.setVersion(13, 1, "Version 1.3 is required", UPDATE_URL);
        ShadowDialog.reset();
        settings.findViewById(R.id.check_update).performClick();
        until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog forced = ShadowDialog.getLatestDialog();
        assertEquals("Version 1.3 is required", text(forced, R.id.message));

        // Without a network the check toasts at once, with no request, so no until is needed here.
        setNetwork(false);
        settings.findViewById(R.id.check_update).performClick();
        assertEquals(app.getString(R.string.setting_network_failure), toast());
        setNetwork(true);
        server.stop();
        settings.findViewById(R.id.check_update).performClick();
        until(() -> app.getString(R.string.setting_server_busy).equals(toast()));

        // The required-update dialog from before is still the latest; its cancel finishes the
        // settings screen.
        forced.findViewById(R.id.left_btn).performClick();
        assertTrue(settings.isFinishing());
    }

    // ---- 3. reports

    @Test
    public void firstStartReportsTheInstallAndTheSettings() throws Exception {
        AppStart.startApp(false);
        // A first start sends one install report and one settings report.
        until(() -> reports("install").size() == 1 && reports("setting").size() == 1);
        String uid = AppUtils.getDeviceUuid(app);
        assertEquals(uid, reports("install").get(0).get("uid"));
        // The settings body nests a "phone" map holding the device model and a "setting" map
        // holding the switch states.
        Map<String, Object> setting = (Map<String, Object>) reports("setting").get(0).get("body");
        assertEquals(Build.MODEL, ((Map<String, Object>) setting.get("phone")).get("device"));
        assertTrue(((Map<String, Object>) setting.get("setting")).containsKey("statusbar"));
        // After sending, the last collection date becomes today's yyyyMMdd, which limits the
        // settings report to one per day.
        until(() -> AppPreferences.getLastCollectorData() == date(0));
    }

    @Test
    public void reportsAreSentOnceAndTheSettingsOnceADay() throws Exception {
        // An update from version 11 is reported as such, once.
        AppPreferences.setPreVersionCode(11);
        // A stored previous version of 11 makes the init task send an upgrade report whose "ov" is
        // "11".
        new AppInitTask(app).execute();
        until(() -> reports("upgrade").size() == 1 && reports("setting").size() == 1);
        assertEquals("11", ((Map<String, Object>) reports("upgrade").get(0).get("body")).get("ov"));
        until(() -> AppPreferences.getLastCollectorData() == date(0));

        // A second run on the same day sends nothing new: one upgrade, one settings report and no
        // install report.
        new AppInitTask(app).execute();
        AppStart.settle(3000);
        assertEquals(1, reports("upgrade").size());
        assertEquals(1, reports("setting").size());
        assertTrue(reports("install").isEmpty());

        // Moving the last collection date to yesterday lets the next run send the settings again.
        AppPreferences.setLastCollectorData(date(1));
        new AppInitTask(app).execute();
        until(() -> reports("setting").size() == 2);

        // A stored selection that names no mode is reported when the screen comes on.
        PreferenceStore.putIntPref("selected_mode", 999);
        new AppInitTask(app).execute();
        AppStart.settle(1000);
        new BatteryReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        until(() -> reports("error").size() == 1);
        assertTrue(((String) reports("error").get(0).get("body")).startsWith("current mode id:999<<>>"));
    }

    // ---- 4. operation-log upload

    @Test
    public void operationLogIsUploadedAndTheStoredRowsDeleted() throws Exception {
        AppStart.startApp(false);
        until(() -> !server.records().isEmpty());
        until(() -> "collection data upload success ".equals(toast()));
        List<String> ids = new ArrayList<String>();
        for (Map<String, Object> record : server.records()) {
            ids.add(String.valueOf(record.get("id")));
            // Each uploaded record's data begins with "id=" and its own row id followed by a
            // space.
            assertTrue(((String) record.get("data")).startsWith("id=" + record.get("id") + " "));
        }
        // One placeholder per id; three ids give "?,?,?" for the in clause.
        String marks = String.join(",", Collections.nCopies(ids.size(), "?"));
        // Success deletes exactly the uploaded rows, so none of these ids remains in the provider.
        until(() -> countRecords("id in (" + marks + ")", ids.toArray(new String[0])) == 0);
    }

    @Test
    public void uploadKeepsTheRowsTheServerDidNotStore() throws Exception {
        TestOperRecordDataManager.recordStatus(app, "first", TestOperRecordDataManager.STATE_1);
        until(() -> countRecords("oper_data = ?", "first") == 1);
        TestOperRecordDataManager.uploadPendingRecords(app);
        until(() -> countRecords("oper_data = ?", "first") == 0);

        TestOperRecordDataManager.recordStatus(app, "second", TestOperRecordDataManager.STATE_1);
        until(() -> countRecords("oper_data = ?", "second") == 1);
        // With the server stopped, the upload fails with code 0 and the row is kept for a later
        // upload.
        server.stop();
        TestOperRecordDataManager.uploadPendingRecords(app);
        until(() -> "collection data upload fail! code = 0".equals(toast()));
        assertEquals(1, countRecords("oper_data = ?", "second"));
    }

    // ---- 5. push

    @Test
    public void pushShowsTheAnswerWhichOpensTheReplyScreen() throws Exception {
        AppStart.startApp(false);
        Activity feedback = open(FeedBackActivity.class);
        type(feedback, R.id.feedback_suggestion_edittext, "Why does it drain at night?");
        feedback.findViewById(R.id.feedback_submit).performClick();
        until(feedback::isFinishing);
        long id = ((Number) server.feedback().get(0).get("id")).longValue();
        // The answer carries bold markup; the notification shows its plain text.
        server.answer(id, "Support", "Turn on <b>Smart</b> mode");
        server.addTip(null, "Save more", "Dim the screen", "", "", 0);
        server.setVersion(13, 0, "Version 1.3", UPDATE_URL);

        // The push alarm is armed by the app's start; firing it fetches answer, tip and version
        // together.
        ShadowAlarmManager.ScheduledAlarm push = alarm("push", null);
        assertNotNull(push);
        fire(push);
        // Ids as used below: 20000 is the answer, 20001 opens the upgrade prompt; the third id
        // must also be posted.
        until(() -> notifications.getNotification(20000) != null && notifications.getNotification(20001) != null
                && notifications.getNotification(20002) != null);
        Notification answer = notifications.getNotification(20000);
        TextView shown = answer.contentView.apply(app, null).findViewById(R.id.tips);
        assertEquals("Turn on Smart mode", shown.getText().toString());
        // The trigger is in milliseconds, so now() seconds are scaled by 1000; the next push lies
        // more than 3500 s ahead.
        assertTrue(alarm("push", null).getTriggerAtMs() > (now() + 3500) * 1000L);

        Activity reply = follow(shadowOf(answer.contentIntent).getSavedIntent(), FeedBackReplyActivity.class);
        assertEquals("Why does it drain at night?", text(reply, R.id.feedback_user_content));
        assertEquals("Turn on Smart mode", text(reply, R.id.feedback_admin_content));
        // "atime" is in seconds and is shown as yyyy-MM-dd HH:mm after scaling to milliseconds.
        assertEquals(TimeUtils.formatTime(Long.parseLong((String) server.feedback().get(0).get("atime")) * 1000,
                "yyyy-MM-dd HH:mm"), text(reply, R.id.feedback_admin_time));
        type(reply, R.id.feedback_suggestion_response, "Thanks, it helped");
        reply.findViewById(R.id.feedback_response_submit).performClick();
        until(reply::isFinishing);
        assertEquals("Thanks, it helped", server.feedback().get(1).get("cont"));
        // After the follow-up is posted, the reply screen starts the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The upgrade notification opens the app past the three-day limit of its upgrade prompt.
        AppPreferences.setCheckUpgradeTime(now());
        ShadowDialog.reset();
        follow(shadowOf(notifications.getNotification(20001).contentIntent).getSavedIntent(), MainActivity.class);
        until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Version 1.3", text(ShadowDialog.getLatestDialog(), R.id.message));
    }

    @Test
    public void pushShowsEachAnswerTipAndVersionOnce() throws Exception {
        // Runs the push job directly in BatteryService, without its alarm.
        Intent intent = new Intent(app, BatteryService.class).putExtra("action", "push");
        Activity feedback = open(FeedBackActivity.class);
        type(feedback, R.id.feedback_suggestion_edittext, "First question");
        feedback.findViewById(R.id.feedback_submit).performClick();
        until(() -> server.feedback().size() == 1);
        server.answer(1, "Support", "First answer");
        server.addTip(null, "Tip", "Dim the screen", "", "", 0);
        server.setVersion(13, 0, "", UPDATE_URL);
        AppStart.startService(intent);
        until(() -> notifications.getNotification(20000) != null && notifications.getNotification(20001) != null
                && notifications.getNotification(20002) != null);

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        AppStart.startService(intent);
        AppStart.settle(2000);
        assertTrue(notifications.getAllNotifications().isEmpty());

        feedback = open(FeedBackActivity.class);
        type(feedback, R.id.feedback_suggestion_edittext, "Second question");
        feedback.findViewById(R.id.feedback_submit).performClick();
        until(() -> server.feedback().size() == 2);
        // Only the new answer is pushed, as a single notification whose intent carries its text
        // under "answer".
        server.answer(2, "Support", "Second answer");
        AppStart.startService(intent);
        until(() -> notifications.getNotification(20000) != null);
        AppStart.settle(1000);
        assertEquals(1, notifications.getAllNotifications().size());
        assertEquals("Second answer",
                shadowOf(notifications.getNotification(20000).contentIntent).getSavedIntent().getStringExtra("answer"));
    }

    // ---- 6. recall

    @Test
    public void recallNotifiesWhenTheAppWasNotOpenedSinceTheAlarmWasArmed() throws Exception {
        AppStart.startApp(false);
        // An hour after the start: the app was opened after the alarm was armed.
        back("open_app_time", 3600);
        back("open_recall_alarm_time", 3600);
        fire(alarm("recall", null));
        assertNull(notifications.getNotification(20000));

        // Another hour, and the app was not opened since the alarm was armed again.
        back("open_app_time", 3600);
        back("open_recall_alarm_time", 3600);
        fire(alarm("recall", null));
        assertNotNull(notifications.getNotification(20000));
    }

    @Test
    public void recallShowsOnceUntilTheAppIsOpenedAgain() throws Exception {
        Intent intent = new Intent(app, BatteryService.class).putExtra("action", "recall");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Opened two hours ago, alarm armed one hour ago: the recall notifies and re-arms the
        // alarm at the current second.
        AppPreferences.setOpenAppTime(now() - 7200);
        AppPreferences.setOpenRecallAlarmTime(now() - 3600);
        AppStart.startService(intent);
        assertNotNull(notifications.getNotification(20000));
        assertTrue(AppPreferences.getOpenRecallAlarmTime() >= now() - 1);

        manager.cancelAll();
        // A second run before the app is opened shows nothing, although the times again satisfy
        // the rule.
        back("open_recall_alarm_time", 3600);
        AppStart.startService(intent);
        assertNull(notifications.getNotification(20000));

        // Opening the main screen updates the open time and clears the recall flag, so no recall
        // follows.
        Robolectric.buildActivity(MainActivity.class).setup();
        back("open_recall_alarm_time", 3600);
        AppStart.startService(intent);
        assertNull(notifications.getNotification(20000));
        assertFalse(AppPreferences.isRecallFlag());

        // Open time two hours back and alarm one hour back once more: the recall notifies again.
        back("open_app_time", 7200);
        back("open_recall_alarm_time", 3600);
        AppStart.startService(intent);
        assertNotNull(notifications.getNotification(20000));
    }

    // ---- 7. tracking reminders

    @Test
    public void trackingRemindersAreArmedAtFirstStartAndReachTheSdk() throws Exception {
        ShadowLog.clear();
        AppStart.startApp(false);
        // At first start an alarm is armed for each of days 0, 1, 3 and 7.
        for (String day : new String[] { "0", "1", "3", "7" }) {
            assertNotNull(day, alarm("dorlatro", day));
        }
        // Firing the day-0 alarm starts the library's first event thread, whose failed start
        // request is read from its log tag.
        fire(alarm("dorlatro", "0"));
        // The SDK's first event thread ran: its start request (the stand-in makes none) had no answer.
        until(() -> ShadowLog.getLogsForTag("DorlaTro").stream()
                .anyMatch(item -> item.msg.equals("Failed to initialize request")));
    }

    // ---- 8. exit review

    @Test
    public void exitReviewFollowsTheServersWelcomeSetting() throws Exception {
        // A welcome value of 1 from the server turns on the exit review, polled through
        // isExitCommentToggle.
        server.setWelcome(1);
        Activity main = AppStart.startApp(false);
        until(UsageStats::isExitCommentToggle);
        // Installed the day before.
        UsageStats.setInstallDate(date(1));
        pressBack(main);
        Dialog review = ShadowDialog.getLatestDialog();
        assertNotNull(review);
        assertEquals(app.getString(R.string.tip_p_content), text(review, R.id.message));
        assertFalse(main.isFinishing());
        // The left button closes the review and finishes the main screen.
        review.findViewById(R.id.left_btn).performClick();
        assertTrue(main.isFinishing());
    }
}
