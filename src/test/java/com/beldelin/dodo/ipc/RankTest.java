package com.beldelin.dodo.ipc;

import static com.beldelin.dodo.AppStart.install;
import static com.beldelin.dodo.AppStart.process;
import static com.beldelin.dodo.AppStart.running;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldelin.dodo.AppStart;
import com.beldelin.dodo.ui.MainActivity;
import com.easy.battery.doctor.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Issue 6: the Rank tab and ConsumingService. The system battery statistics are absent on this
 * host, so the service's /proc fallback runs over running app processes that have real pids of
 * this machine: this JVM, and children it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class RankTest {

	private Application app;
	private Intent consuming;
	private final List<Process> children = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		AppStart.freshProcess();
		app = RuntimeEnvironment.getApplication();
		consuming = new Intent().setComponent(new ComponentName(app, ConsumingService.class));
	}

	@After
	public void tearDown() {
		for (Process p : children)
			p.destroyForcibly();
	}

	// ---- the device's part ----

	/**
	 * The device's part of binding ConsumingService: the host hands over the binder (Robolectric
	 * otherwise connects with a null binder, which no device does). Done after the start, before the
	 * Rank tab binds, so it replaces the one the start runner hands over.
	 */
	private void handOver(IBinder binder) {
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(consuming,
				consuming.getComponent(), binder);
	}

	private IBinder createService() {
		return Robolectric.buildService(ConsumingService.class, consuming).create().get().onBind(consuming);
	}

	private static long utime(long pid) throws Exception {
		return Long.parseLong(new String(Files.readAllBytes(Paths.get("/proc/" + pid + "/stat")))
				.trim().split("\\s+")[13]);
	}

	/** A child that has used at least the given CPU ticks and is then stopped, so they hold still. */
	private long busyChild(long ticks) throws Exception {
		Process p = new ProcessBuilder("sh", "-c", "while :; do :; done").start();
		children.add(p);
		while (utime(p.pid()) < ticks)
			Thread.sleep(20);
		new ProcessBuilder("kill", "-STOP", Long.toString(p.pid())).start().waitFor();
		Thread.sleep(50);
		return p.pid();
	}

	/** A sleeping child: it has used no CPU ticks. */
	private long idleChild() throws Exception {
		Process p = new ProcessBuilder("sleep", "30").start();
		children.add(p);
		return p.pid();
	}

	/** The pid of a child that has already exited: its /proc entry is gone. */
	private static long exitedPid() throws Exception {
		Process p = new ProcessBuilder("true").start();
		p.waitFor();
		return p.pid();
	}

	// ---- the app's part ----

	private static View rankView(Activity main) {
		return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("rank").getView();
	}

	private static List<View> rows(View rank) {
		ViewGroup list = (ViewGroup) rank.findViewById(R.id.list);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(list.getChildAt(i));
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static float percent(View row) {
		String p = text(row, R.id.percentage);
		assertTrue(p, p.matches("\\d+\\.\\d%"));
		return Float.parseFloat(p.substring(0, p.length() - 1));
	}

	private static boolean shown(View rank, int id) {
		return rank.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void assertStoppedAndUnbound() {
		assertEquals(consuming.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void rankTabListsTheRunningAppsThenRefreshesFromTheTitleButton() throws Exception {
		install("com.example.alpha", "Alpha", 10101, 0);
		install("com.example.beta", "Beta", 10102, 0);
		long jvm = ProcessHandle.current().pid();
		long child = busyChild(Math.max(20, utime(jvm) / 200));
		running(process("com.example.alpha", jvm, 10101), process("com.example.beta", child, 10102));

		Activity main = AppStart.startApp(false);
		assertTrue(main instanceof MainActivity);
		main.findViewById(R.id.tab_radio_rank).performClick();
		AppStart.settle(200);
		View rank = rankView(main);
		assertTrue(shown(rank, R.id.loading_layout));
		AppStart.until(() -> !shown(rank, R.id.loading_layout));

		List<View> rows = rows(rank);
		assertEquals(2, rows.size());
		assertEquals("Alpha", text(rows.get(0), R.id.title));
		assertEquals("Beta", text(rows.get(1), R.id.title));
		float sum = 0;
		for (View row : rows) {
			float p = percent(row);
			sum += p;
			assertEquals(Math.max(3, p), ((ProgressBar) row.findViewById(R.id.appGauge)).getProgress(), 1);
		}
		assertTrue("sum " + sum, sum <= 100.05f && sum > 99.5f);
		assertTrue(percent(rows.get(0)) > percent(rows.get(1)));
		assertTrue(!shown(rank, R.id.loading_layout) && !shown(rank, R.id.empty));
		assertStoppedAndUnbound();

		// uid 0 has no package: "Android OS"
		running(process("com.example.alpha", jvm, 0));
		rank.findViewById(R.id.title_right_btn).performClick();
		AppStart.until(() -> !shown(rank, R.id.loading_layout));
		rows = rows(rank);
		assertEquals(1, rows.size());
		assertEquals("Android OS", text(rows.get(0), R.id.title));
		assertEquals("100.0%", text(rows.get(0), R.id.percentage));
		assertStoppedAndUnbound();

		// nothing running, or only apps that used no CPU (a sleeping one and an ended one): no
		// share at all, so the service says there is none and the empty view shows, not "NaN%"
		RunningAppProcessInfo[][] nones = { {}, { process("com.example.alpha", idleChild(), 10101),
				process("com.example.beta", exitedPid(), 10102) } };
		for (RunningAppProcessInfo[] none : nones) {
			running(none);
			rank.findViewById(R.id.title_right_btn).performClick();
			AppStart.until(() -> !shown(rank, R.id.loading_layout));
			assertEquals(0, rows(rank).size());
			assertTrue(shown(rank, R.id.empty) && !shown(rank, R.id.loading_layout));
			assertStoppedAndUnbound();
		}
	}

	@Test
	public void aBatchThatNeverFinishesEndsAfterTenSeconds() throws Exception {
		Activity main = AppStart.startApp(false);
		// the service takes the callback and the request but never answers
		handOver(new ConsumingBinderStub() {
			public void consume() {
			}

			public void registerCallback(IConsumingCallback cb) {
			}

			public void unregisterCallback(IConsumingCallback cb) {
			}
		});
		main.findViewById(R.id.tab_radio_rank).performClick();
		AppStart.settle(1000);
		View rank = rankView(main);
		assertTrue(shown(rank, R.id.loading_layout));
		assertNull(shadowOf(app).getNextStoppedService());

		AppStart.settle(9500);
		assertTrue(shown(rank, R.id.empty) && !shown(rank, R.id.loading_layout));
		assertStoppedAndUnbound();
	}

	/** Collects what the service sends, as RankFragment's callback reads it. */
	static class Receiver extends ConsumingCallbackStub {
		final List<BatterySipper> sippers = new ArrayList<>();
		final CountDownLatch done = new CountDownLatch(1);
		Boolean none;

		public void onDataReceived(byte[] data) {
			Parcel p = Parcel.obtain();
			p.unmarshall(data, 0, data.length);
			p.setDataPosition(0);
			sippers.add((BatterySipper) BatterySipper.CREATOR.createFromParcel(p));
			p.recycle();
		}

		public void onStateChanged(boolean none) {
			this.none = none;
			done.countDown();
		}
	}

	private IConsumingBinder service;

	/** Throws e unchecked, as the callback proxy passes on a dead client's RemoteException. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneaky(Throwable e) throws T {
		throw (T) e;
	}

	/** Registers the receivers and asks the test's one service for a consumption, as RankFragment does. */
	private void consume(Receiver... receivers) throws Exception {
		if (service == null)
			service = ConsumingBinderStub.asInterface(createService());
		for (Receiver r : receivers)
			service.registerCallback(r);
		service.consume();
		shadowOf(Looper.getMainLooper()).idle();
		for (Receiver r : receivers)
			assertTrue(r.done.await(10, TimeUnit.SECONDS));
	}

	@Test
	public void serviceSumsPerUidCutsEntriesUnderATenthOfAPercentAndSortsForEveryCallback() throws Exception {
		install("com.example.alpha", "Alpha", 10101, 0);
		install("com.example.alpha2", "Alpha 2", 10101, 0);
		install("com.example.beta", "Beta", 10102, 0);
		install("com.example.gamma", "Gamma", 10103, 0);
		install("com.example.gone", "Gone", 10104, 0);
		long x = busyChild(20), y = busyChild(20);
		running(process("com.example.alpha", x, 10101), process("com.example.alpha2", y, 10101),
				process("com.example.beta", x, 10102), process("com.example.gamma", y, 10103),
				process("com.example.gone", exitedPid(), 10104),
				process("com.example.beta:remote", x, 10105));
		Receiver first = new Receiver(), second = new Receiver();
		consume(first, second);

		for (Receiver r : new Receiver[] { first, second }) {
			assertEquals(Boolean.FALSE, r.none);
			List<BatterySipper> s = r.sippers;
			assertEquals(3, s.size());
			BatterySipper shared = s.get(0);
			assertEquals(10101, shared.uid);
			double beta = s.get(1).uid == 10102 ? s.get(1).value : s.get(2).value;
			double gamma = s.get(1).uid == 10103 ? s.get(1).value : s.get(2).value;
			assertTrue(beta > 0 && gamma > 0);
			assertEquals(beta + gamma, shared.value, 1e-9);
			assertEquals(50.0, shared.percentOfTotal, 1e-9);
			assertEquals(100.0, shared.percentOfMax, 1e-9);
			assertEquals(100.0, s.get(0).percentOfTotal + s.get(1).percentOfTotal + s.get(2).percentOfTotal, 1e-9);
			assertTrue(s.get(1).value >= s.get(2).value);
		}
	}

	@Test
	public void serviceSaysNoneWhenNoRunningProcessIsNamedAsAnInstalledPackage() throws Exception {
		install("com.example.alpha", "Alpha", 10101, 0);
		running(process("com.example.alpha:remote", ProcessHandle.current().pid(), 10101));
		// a client that died on its answer is dropped by the list; the next refresh still answers
		Receiver dead = new Receiver() {
			public void onStateChanged(boolean none) {
				super.onStateChanged(none);
				throw sneaky(new DeadObjectException());
			}
		};
		consume(dead);
		service.unregisterCallback(dead);
		Receiver r = new Receiver();
		consume(r);
		assertEquals(Boolean.TRUE, r.none);
		assertEquals(0, r.sippers.size());
	}
}
