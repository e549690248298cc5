/*
 * Keeps the app's status-bar notifications: one ongoing battery notification plus one-shot
 * upgrade, recall, feedback and tip notices. A lazily built single instance registers a local
 * trickle-state receiver and a settings listener. Those two, plus the battery and charging
 * callbacks, all call refresh, which either cancels the battery notification or rebuilds it from
 * the current level and a status code. showBatteryNotification turns that code into a prefix and
 * minutes left, buildLevelViews lays them out, and postBatteryNotification posts the result under
 * a fixed id, so each refresh replaces the one before.
 */
package com.beldelin.dodo.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.app.resource.DrawableRes;
import com.easy.battery.doctor.R;
import com.beldelin.dodo.analytics.TimeUtils;
import com.beldelin.dodo.battery.BatteryRecord;
import com.beldelin.dodo.battery.AppSettings;
import com.beldelin.dodo.stats.BatteryStatus;
import com.beldelin.dodo.ui.SplashActivity;
import com.beldelin.util.AppContext;
import com.beldelin.util.StringUtil;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.UUID;

public class NotificationHelper implements BatteryListener, ChargingListener {

	/* 更新通知 */
	private static final int NI_UPGRADE = 20001;
	/**
	 * The recall and feedback notices share id 20000, so posting either one replaces whichever of
	 * the two is showing.
	 */
	private static final int NI_AUTO_RECALL = 20000;
	private static final int NI_FEEDBACK = 20000;
	private static final int NI_TIPS = 20002;
	private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

	private final NotificationManager notificationManager;
	private static NotificationHelper instance;
	private TrickleReceiver trickleReceiver;

	/**
	 * Builds the instance on the first call with the application context, which also registers the
	 * receiver and the settings listener; later calls return that same object.
	 */
	public static NotificationHelper getInstance() {

		if (instance == null) {
			instance = new NotificationHelper(AppContext.getContext());
		}
		return instance;
	}

	private NotificationHelper(Context context) {

		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Kept in a final field because SharedPreferences holds change listeners only weakly;
		// without a strong reference the listener could be collected and stop firing.
		preferenceListener = new PreferenceListener(this);
		registerReceiver();
		AppSettings.getPrefs().registerOnSharedPreferenceChangeListener(preferenceListener);
	}

	/**
	 * The null check keeps the receiver from being registered twice; unregisterReceiver clears the
	 * field so a later call can register a fresh one.
	 */
	private void registerReceiver() {

		if (trickleReceiver == null) {
			trickleReceiver = new TrickleReceiver(this);
			IntentFilter filter = new IntentFilter("com.beldelin.dodo.action.TRICKLE_STATE");
			LocalBroadcastManager.getInstance(AppContext.getContext()).registerReceiver(trickleReceiver, filter);
		}
	}

	private void unregisterReceiver() {

		if (trickleReceiver != null) {
			LocalBroadcastManager.getInstance(AppContext.getContext()).unregisterReceiver(trickleReceiver);
			trickleReceiver = null;
		}
	}

	/**
	 * Maps the status code to a prefix and minutes left. Code 1 uses a charge-time estimate, and
	 * codes 0 and 3 use remaining juice (3 with an empty prefix). Code 2 counts down from ten
	 * minutes of trickle time, so 3.5 minutes trickled gives 6.5. Any other code posts zero
	 * minutes and an empty prefix.
	 */
	private void showBatteryNotification(int what) {

		int level = DeviceMonitor.getInstance().getLevel();
		BatteryStatus status = DeviceMonitor.getInstance().getBatteryState();
		String prefix = "";
		float timeRemaining = 0f;
		if (what == 1) {
			timeRemaining = BatteryRecord.estimateRemainingMinutes(level, status.plugged);
			prefix = AppContext.getContext().getString(R.string.charge_remaining);
		} else if (what == 0) {
			timeRemaining = BatteryRecord.getRemainingJuice(level, true);
			prefix = AppContext.getContext().getString(R.string.remaining);
		} else if (what == 2) {
			// trickle charging lasts ten minutes
			timeRemaining = 10.0F - BatteryRecord.getInstance().getTrickleTime();
			prefix = AppContext.getContext().getString(R.string.charge_remaining);
		} else if (what == 3) {
			timeRemaining = BatteryRecord.getRemainingJuice(level, true);
		}
		postBatteryNotification(what, prefix, level, timeRemaining);
	}

	/**
	 * Fills the battery layout. Minutes are rounded up before they are split, so 125.3 becomes
	 * 126, giving 2 hours and 6 minutes; 45 gives 0 hours, so the hour block is hidden. Code 3
	 * shows the full block in place of the charge block.
	 */
	private RemoteViews buildLevelViews(Context context, int state, String prefix, float timeRemaining, int level) {

		RemoteViews levelViews = new RemoteViews(context.getPackageName(), R.layout.notification_battery_level);
		levelViews.setTextViewText(R.id.prefix, prefix);
		int hours = (int) (Math.ceil(timeRemaining) / 60d);
		int minutes = (int) (Math.ceil(timeRemaining) % 60d);
		if (hours == 0) {
			levelViews.setViewVisibility(R.id.hour_layout, View.GONE);
		} else {
			levelViews.setViewVisibility(R.id.hour_layout, View.VISIBLE);
		}
		levelViews.setTextViewText(R.id.hour, String.valueOf(hours));
		levelViews.setTextViewText(R.id.minute, String.valueOf(minutes));
		levelViews.setTextViewText(R.id.level, String.valueOf(level));
		if (state == 3) {
			levelViews.setViewVisibility(R.id.full_layout, View.VISIBLE);
			levelViews.setViewVisibility(R.id.charge_layout, View.GONE);
		} else {
			levelViews.setViewVisibility(R.id.full_layout, View.GONE);
			levelViews.setViewVisibility(R.id.charge_layout, View.VISIBLE);
		}
		return levelViews;
	}

	/**
	 * Posts the ongoing battery notification under id 70000. Request code 500 with
	 * FLAG_UPDATE_CURRENT reuses one PendingIntent across refreshes instead of creating a new one
	 * each time.
	 */
	private void postBatteryNotification(int state, String prefix, int level, float timeRemaining) {

		Context context = AppContext.getContext();
		Notification notification = new Notification();

		Intent intent = new Intent(context, SplashActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 500, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentView = buildLevelViews(context, state, prefix, timeRemaining, level);
		notification.contentIntent = contentIntent;

		Field field;
		// Picks the icon by reflection from a field named notify_icon_ plus the level, such as
		// notify_icon_57 at 57 percent. If no such field exists, the exception is swallowed and
		// the icon stays unset.
		try {
			field = DrawableRes.class.getDeclaredField("notify_icon_" + level);
			notification.icon = field.getInt(null);
		} catch (Exception e) {
		}
		notification.when = 0l;
		notification.iconLevel = 0;
		// The no-clear and ongoing flags stop the user from swiping it away; here it is removed
		// through hideBatteryNotification.
		notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
		notificationManager.notify(70000, notification);
	}

	@Override
	public void onBatteryChanged(BatteryStatus status) {

		refresh();
	}
	
	/**
	 * Common path for every update. It cancels the notification when the show-icon setting is off;
	 * otherwise it posts the notification with the monitor's current status code.
	 */
	public void refresh() {

		if (!AppSettings.isShowNotificationIcon()) {
			hideBatteryNotification();
		} else {
			showBatteryNotification(DeviceMonitor.getInstance().getBatteryStatus());
		}
	}

	@Override
	public void onChargingChanged(boolean plugged) {

		refresh();
	}

	@Override
	public boolean isLevelOnly() {

		return true;
	}

	public void hideBatteryNotification() {

		notificationManager.cancel(70000);
	}

	/**
	 * Posts a tap-to-open upgrade notice whose launch intent carries the extra upgade=1. A random
	 * request code with FLAG_CANCEL_CURRENT gives each post its own PendingIntent rather than
	 * updating an earlier one.
	 */
	public void showUpgradeNotification() {

		Context context = AppContext.getContext();
		Notification notification = new Notification();

		Intent intent = new Intent(context, SplashActivity.class);
		intent.putExtra("upgade", 1);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		notification.contentIntent = contentIntent;

		notification.icon = R.drawable.ic_launcher;
		notification.when = 0l;
		notification.iconLevel = 0;
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// Sound, vibration and lights are used only from 9:00 to 20:59; at other hours the notice
		// is posted silently.
		int hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		if (hours > 8 && hours < 21)
			notification.defaults = Notification.DEFAULT_ALL;

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_upgrade);
		views.setTextViewText(R.id.time, TimeUtils.formatNow("HH:mm"));
		views.setTextViewText(R.id.tips, StringUtil.format(context.getResources().getString(R.string.nt_upgrade_tip)));
		notification.contentView = views;
		notificationManager.notify(NI_UPGRADE, notification);
	}

	public void hideUpgradeNotification() {

		notificationManager.cancel(NI_UPGRADE);
	}

	/**
	 * Same steps as the upgrade notice, but with the recall layout and no extra on the launch
	 * intent.
	 */
	public void showRecallNotification() {

		Context context = AppContext.getContext();
		Notification notification = new Notification();

		Intent intent = new Intent(context, SplashActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		notification.contentIntent = contentIntent;

		notification.icon = R.drawable.ic_launcher;
		notification.when = 0l;
		notification.iconLevel = 0;
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		int hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		if (hours > 8 && hours < 21)
			notification.defaults = Notification.DEFAULT_ALL;
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_recall);
		views.setTextViewText(R.id.time, TimeUtils.formatNow("HH:mm"));
		views.setTextViewText(R.id.tips, StringUtil.format(context.getResources().getString(R.string.nt_recall_tip)));

		notification.contentView = views;
		notificationManager.notify(NI_AUTO_RECALL, notification);
	}

	/**
	 * Null arguments become empty strings in the launch extras, so the opened screen always finds
	 * each key.
	 */
	public void showFeedbackNotification(String name, String tips, String tipsTime, String question, String questionTime) {

		Context context = AppContext.getContext();
		Notification notification = new Notification();

		Intent intent = new Intent(context, SplashActivity.class);
		intent.putExtra("feedback", 1);
		intent.putExtra("answer", tips == null ? "" : tips);
		intent.putExtra("atime", tipsTime == null ? "" : tipsTime);
		intent.putExtra("question", question == null ? "" : question);
		intent.putExtra("qtime", questionTime == null ? "" : questionTime);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		notification.contentIntent = contentIntent;

		notification.icon = R.drawable.ic_launcher;
		notification.when = 0l;
		notification.iconLevel = 0;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		int hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		if (hours > 8 && hours < 21)
			notification.defaults = Notification.DEFAULT_ALL;

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_feedback);
		views.setTextViewText(R.id.time, TimeUtils.formatNow("HH:mm"));
		String defaultTip = context.getResources().getString(R.string.nt_recall_tip);
		// An empty or null answer falls back to the recall tip text; the chosen text is parsed as
		// HTML.
		views.setTextViewText(R.id.tips, Html.fromHtml(TextUtils.isEmpty(tips) ? defaultTip : tips));
		notification.contentView = views;
		notificationManager.notify(NI_FEEDBACK, notification);
	}

	
/**
 * Posts a tip under id 20002, so a new tip replaces the previous one. Type 1 opens the given URL
 * with a view intent in a new task. Any other type opens SplashActivity with the feedback extras,
 * putting the tip in answer and the diagnose id in atime.
 */
public void showTipNotification(String id, String title, String tip, String diagnoseId, String url, int type) {
		
		Context context = AppContext.getContext();
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.when = 0l;
		notification.iconLevel = 0;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		int hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		if (hours > 8 && hours < 21)
			notification.defaults = Notification.DEFAULT_ALL;

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_feedback);
		views.setTextViewText(R.id.title, title);
		views.setTextViewText(R.id.time, TimeUtils.formatNow("HH:mm"));
		
		if(type==1){
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			PendingIntent contentIntent = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			notification.contentIntent = contentIntent;
			
			views.setTextViewText(R.id.tips, Html.fromHtml(tip));
			notification.contentView = views;
		}else{
			Intent intent = new Intent(context, SplashActivity.class);
			intent.putExtra("feedback", 1);
			intent.putExtra("answer", tip == null ? "" : tip);
			intent.putExtra("atime", diagnoseId == null ? "" : diagnoseId);
			intent.putExtra("question", "");
			intent.putExtra("qtime", "");
			intent.putExtra("title", title);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			notification.contentIntent = contentIntent;
			
			views.setTextViewText(R.id.tips, Html.fromHtml(tip == null ? "" : tip));
			notification.contentView = views;
		}
		
		notificationManager.notify(NI_TIPS, notification);
	}
	

	/**
	 * Removes the trickle receiver from the local broadcast manager when this object is finalized.
	 */
	@Override
	protected void finalize() throws Throwable {

		unregisterReceiver();
		super.finalize();
	}
}
