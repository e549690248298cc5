package com.beldelin.dodo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldelin.dodo.analytics.VolumeUtils;
import com.beldelin.dodo.battery.BatteryRecord;
import com.beldelin.dodo.core.NoAction;
import com.beldelin.dodo.ipc.ConsumingService;
import com.beldelin.dodo.net.ApiClient;
import com.beldelin.util.AppContext;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The host's part of running the app under Robolectric, as a device and its launcher do it:
 * BatteryApp comes from the manifest, the LAUNCHER activity is launched, the main looper and
 * background tasks run, each activity the app starts is followed and each service it starts is
 * run; the system's battery broadcast and the alarms come from here, and each test is a new
 * process. Every screen reached is printed: its class, then its visible texts.
 * Run alone: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/** The application the app's static state was last set up for, and the services it runs. */
	private static Application process;
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private static int startId;

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * A new app process. Robolectric keeps static fields between the tests of a sandbox, so from a
	 * sandbox's second test on, the app's process-wide state still belongs to an earlier test's
	 * application: its singletons (static fields typed with an app class, weak references, content
	 * resolvers), caches and flags are set back as a new process has them, the host's tables are
	 * cleared, and BatteryApp.onCreate runs again on them. Each test calls it first; it also gives
	 * the device its ANDROID_ID.
	 */
	public static void freshProcess() throws Exception {
		Application app = app();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		if (process == null || process == app) {
			process = app;
			deviceProxy();
			return;
		}
		process = app;
		String self = "com/beldelin/dodo/BatteryApp.class";
		String path = ClassLoader.getSystemResource(self).toURI().getPath();
		clear(new File(path.substring(0, path.length() - self.length())), "");
		for (String[] f : new String[][] { { "core.AppManager", "labelCache" }, { "stats.AppItem", "homePackages" } })
			set(Class.forName("com.beldelin.dodo." + f[0]), f[1], null);
		AppState.pendingActions = null;
		AppState.selectedMode = -1;
		AppState.editedModeType = 0;
		AppPreferences.advancedModeId = -1;
		AppPreferences.bluetoothConnected = false;
		for (String f : new String[] { "registered", "sampling" })
			set(Class.forName("com.beldelin.dodo.save.BrihtnessReceiver"), f, false);
		set(VolumeUtils.class, "audioManager", app.getSystemService(Context.AUDIO_SERVICE));
		set(BatteryRecord.class, "levelTimes", new SparseArray<Long>());
		set(BatteryRecord.class, "levelReached", new SparseBooleanArray());
		for (String f : new String[] { "cachedCapacity", "lastLevel" })
			set(BatteryRecord.class, f, 0);
		for (String f : new String[] { "cachedJuice", "lastTotal", "batteryRemaining", "hardwareRemaining" })
			set(BatteryRecord.class, f, 0f);
		HostActivityManager.clear();
		HostContentResolver.clear();
		((BatteryApp) app).onCreate();
		deviceProxy();
	}

	/**
	 * The device's HTTP proxy, the JVM's http.proxyHost and http.proxyPort when set: Android's own
	 * Apache HttpClient goes through it, while the one on this host's class path must be told.
	 */
	private static void deviceProxy() throws Exception {
		String host = System.getProperty("http.proxyHost");
		if (host == null)
			return;
		Field client = ApiClient.class.getDeclaredField("httpClient");
		client.setAccessible(true);
		((AsyncHttpClient) client.get(ApiClient.getInstance())).setProxy(host, Integer.getInteger("http.proxyPort", 80));
	}

	/**
	 * Sets to null the singletons of each app class below dir. AppContext is set by BatteryApp;
	 * NoAction.EMPTY is a constant (where the app runs instrumented, no static field is final).
	 */
	private static void clear(File dir, String pkg) throws Exception {
		for (File f : dir.listFiles()) {
			String name = f.getName();
			if (f.isDirectory())
				clear(f, pkg + name + ".");
			else if (pkg.startsWith("com.beldelin.") && name.endsWith(".class")) {
				Class<?> cls = Class.forName(pkg + name.substring(0, name.length() - 6), false,
						BatteryApp.class.getClassLoader());
				for (Field field : cls == AppContext.class || cls == NoAction.class ? new Field[0] : cls.getDeclaredFields()) {
					int mod = field.getModifiers();
					Class<?> type = field.getType();
					if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && (type.getName().startsWith("com.beldelin.")
							|| type == WeakReference.class || type == ContentResolver.class))
						set(cls, field.getName(), null);
				}
			}
		}
	}

	private static void set(Class<?> cls, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Installs a package on the device: its application's label, uid, flags and the providers. */
	public static void install(String pkg, String label, int uid, int flags, ProviderInfo... providers) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.providers = providers;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.uid = uid;
		info.applicationInfo.flags = flags;
		shadowOf(app().getPackageManager()).installPackage(info);
	}

	/** A process of the package it is named after. */
	public static ActivityManager.RunningAppProcessInfo process(String name, long pid, int uid) {
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(name, (int) pid,
				new String[] { name });
		p.uid = uid;
		return p;
	}

	/** Sets the app processes the device runs. */
	public static void running(ActivityManager.RunningAppProcessInfo... processes) {
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(processes));
	}

	/** Launches the activity an intent names, fully set up. */
	public static Activity launch(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs the main looper's work that falls due within ms of device time. */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Lets the main looper's delayed work and the background threads run for about ms. */
	public static void settle(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 100) {
			idle(100);
			Thread.sleep(20);
		}
	}

	/**
	 * Lets the device run until the condition holds, for up to 30 s of real time (background
	 * threads are slow on a busy host), and fails if it does not.
	 */
	public static void until(BooleanSupplier condition) throws Exception {
		long end = now() + 30000;
		while (!condition.getAsBoolean() && now() < end)
			settle(100);
		Assert.assertTrue("timed out", condition.getAsBoolean());
	}

	/**
	 * Real time in ms: where the tests run instrumented (@Config(instrumentedPackages)),
	 * System.currentTimeMillis is the device's clock.
	 */
	private static long now() {
		return Instant.now().toEpochMilli();
	}

	/** Launches the LAUNCHER activity and follows the activities started from it. */
	public static Activity startApp(boolean print) throws Exception {
		Application app = app();
		// The device's part of binding: ConsumingService's binder for the Rank tab.
		Intent consuming = new Intent().setComponent(new ComponentName(app, ConsumingService.class));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(consuming, consuming.getComponent(),
				Robolectric.buildService(ConsumingService.class, consuming).create().get().onBind(consuming));
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = null;
		while (intent != null && intent.getComponent() != null) {
			// The launcher screen hands on once its background start-up is done, which may take a
			// minute on a busy host; a later screen gets two seconds of device time.
			long end = activity == null ? now() + 60000 : 0;
			activity = launch(intent);
			intent = null;
			for (int i = 0; intent == null && (i < 10 || now() < end); i++) {
				runServices();
				settle(200);
				intent = shadowOf(app).getNextStartedActivity();
			}
			if (print)
				printScreen(activity);
		}
		runServices();
		return activity;
	}

	/**
	 * The device's part of startService (calls, and alarms' PendingIntents): each service the app
	 * started is created on its first start and given onStartCommand for each start, in order.
	 * Returns the last start intent handed on, or null.
	 */
	public static Intent runServices() throws Exception {
		Application app = app();
		if (!services.isEmpty() && services.values().iterator().next().get().getApplication() != app)
			services.clear();
		Intent started, last = null;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			String name = started.getComponent().getClassName();
			ServiceController<? extends Service> service = services.get(name);
			if (service == null)
				services.put(name, service = Robolectric
						.buildService(Class.forName(name).asSubclass(Service.class), started).create());
			service.withIntent(started).startCommand(0, ++startId);
			last = started;
		}
		return last;
	}

	/** Starts a service as the app (or one of its alarms) does, and runs it. */
	public static void startService(Intent intent) throws Exception {
		app().startService(intent);
		runServices();
	}

	/** The device ending a running service the app started (onDestroy). */
	public static void destroyService(Class<? extends Service> cls) {
		services.remove(cls.getName()).destroy();
	}

	/**
	 * Sends the system's sticky battery broadcast (scale 100, a good battery at 31.2 °C and
	 * 4.123 V; plugged 0 is discharging) and runs the main looper.
	 */
	public static void battery(int level, int plugged) {
		Intent b = new Intent(Intent.ACTION_BATTERY_CHANGED);
		b.putExtra(BatteryManager.EXTRA_LEVEL, level);
		b.putExtra(BatteryManager.EXTRA_SCALE, 100);
		b.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
		b.putExtra(BatteryManager.EXTRA_STATUS, plugged == 0 ? BatteryManager.BATTERY_STATUS_DISCHARGING
				: BatteryManager.BATTERY_STATUS_CHARGING);
		b.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
		b.putExtra(BatteryManager.EXTRA_TEMPERATURE, 312);
		b.putExtra(BatteryManager.EXTRA_VOLTAGE, 4123);
		app().sendStickyBroadcast(b);
		idle(0);
	}

	/** The armed alarm whose intent has this "action" extra or intent action, or null. */
	public static ShadowAlarmManager.ScheduledAlarm alarm(String action) {
		return alarm(action, null);
	}

	/** The same, whose "value" extra is also value (when not null). */
	public static ShadowAlarmManager.ScheduledAlarm alarm(String action, String value) {
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms()) {
			Intent it = shadowOf(a.operation).getSavedIntent();
			if ((action.equals(it.getStringExtra("action")) || action.equals(it.getAction()))
					&& (value == null || value.equals(it.getStringExtra("value"))))
				return a;
		}
		return null;
	}

	/**
	 * Fires an alarm as AlarmManager does: its PendingIntent is sent (a broadcast reaches its
	 * receivers, a service start the service) and the main looper runs.
	 */
	public static void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
		alarm.operation.send();
		idle(0);
		runServices();
		idle(0);
	}

	/** The name of the drawable the image view of this id shows. */
	public static String image(View root, int id) {
		ImageView view = (ImageView) root.findViewById(id);
		return app().getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
	}

	static void printScreen(Activity activity) {
		System.out.println("== " + activity.getClass().getName());
		printTexts(activity.getWindow().getDecorView());
	}

	private static void printTexts(View view) {
		if (!view.isShown())
			return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0)
				System.out.println("   " + text);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				printTexts(group.getChildAt(i));
		}
	}

	@Test
	public void start() throws Exception {
		freshProcess();
		startApp(true);
	}
}
