package com.beldelin.dodo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldelin.dodo.ipc.ConsumingService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of starting the app under Robolectric: BatteryApp comes from the manifest, the
 * LAUNCHER activity is launched, the main looper and background tasks run, and each activity the
 * app starts is followed. Every screen reached is printed: its class, then its visible texts.
 * Run alone: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/** Launches the activity an intent names, fully set up. */
	public static Activity launch(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Lets the main looper's delayed work and the background threads run for about ms. */
	public static void settle(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** Launches the LAUNCHER activity and follows the activities started from it. */
	public static Activity startApp(boolean print) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		// The device's part of binding: ConsumingService's binder for the Rank tab.
		Intent consuming = new Intent().setComponent(new ComponentName(app, ConsumingService.class));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(consuming, consuming.getComponent(),
				Robolectric.buildService(ConsumingService.class, consuming).create().get().onBind(consuming));
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = null;
		while (intent != null && intent.getComponent() != null) {
			boolean launcher = activity == null;
			activity = launch(intent);
			intent = null;
			// The launcher screen hands on once its background start-up is done; a later screen
			// gets a short settle.
			for (int i = 0; i < (launcher ? 100 : 10) && intent == null; i++) {
				settle(200);
				intent = shadowOf(app).getNextStartedActivity();
			}
			if (print)
				printScreen(activity);
		}
		return activity;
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
		startApp(true);
	}
}
