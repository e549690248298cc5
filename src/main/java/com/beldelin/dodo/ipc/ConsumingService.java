/*
 * Bound service that estimates battery use per app and pushes the results to registered callbacks.
 * A consume() call over the binder posts message 1 to the handler, which starts a worker thread
 * that runs computeConsumption. That method fills the shared sippers list, totalPower and
 * maxPower. The data comes from the system battery statistics (loadBatteryStats, buildAppUsage,
 * computeNetworkPower), or from /proc CPU times of running apps (loadRunningAppUsage) when that
 * path fails. onCreate must run first, because it sets batteryStats and powerProfile, which the
 * statistics path uses.
 */
package com.beldelin.dodo.ipc;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryStats;
import android.os.BatteryUsageStatsQuery;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.util.SparseArray;

import com.android.internal.app.IBatteryStats;
import com.android.internal.os.BatteryStatsImpl;
import com.android.internal.os.PowerProfile;
import com.beldelin.dodo.database.TestOperRecordDataManager;
import com.beldelin.log.Logger;
import com.beldelin.util.AppContext;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 *
 *
 *系统耗电信息提供服务
 *
 * 主要功能为：
 * 	   获取到app系统耗电，app运行耗电的信息
 *
 *
 */

public class ConsumingService extends Service {

	/**
	 * Binder proxy to the system "batteryinfo" service, set in onCreate.
	 */
	private IBatteryStats batteryStats;

	/**
	 * Built by loadStatistics and reused on later refreshes; while it is null, each
	 * loadBatteryStats call tries to load it again.
	 */
	private BatteryStatsImpl batteryStatsImpl;

	private PowerProfile powerProfile;

	/**
	 * Holds BatterySipper objects; each loader replaces the whole list, and computeConsumption
	 * then filters it.
	 */
	private List sippers;

	/**
	 * Sum of every uid's power from the last load, used as the divisor for percentOfTotal.
	 */
	private double totalPower;

	/**
	 * Largest single power from the last load, used as the divisor for percentOfMax; it starts at
	 * 1.0 and each loader resets it to 0.
	 */
	private double maxPower;
	
	/**
	 * Clients added through registerCallback; RemoteCallbackList drops a client whose process
	 * dies, and onDestroy empties it with kill().
	 */
	RemoteCallbackList callbacks = new RemoteCallbackList();
	
	public ConsumingService() {
		sippers = new ArrayList();
		maxPower = 1.0D;
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Only what == 1 starts a refresh; any other message is ignored.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0x1:
				refreshAsync();
				break;
			}
		}
		
	};
		
	/**
	 * Reads the one line of /proc/<pid>/stat, splits it on whitespace, sums fields 13 to 16 with
	 * field 13 weighted by 100, divides by 100 and rounds to two decimals.
	 */
	private static float getProcessCpuTime(int pid) {
		try (FileReader proFile = new FileReader("/proc/" + pid + "/stat");
				BufferedReader proBuffer = new BufferedReader(proFile)) {
			String proInfo = proBuffer.readLine();
			String[] strInfo = proInfo.trim().split("\\s+");
			// Example: fields 200, 50, 0 and 0 give (20000 + 50) / 100 = 200.50; any read or parse
			// failure, such as a process that has already exited, is logged and returns 0.
			double sumTime = 100 * Long.parseLong(strInfo[13])
					+ Long.parseLong(strInfo[14])
					+ Long.parseLong(strInfo[15])
					+ Long.parseLong(strInfo[16]);
			DecimalFormat decimalFormat = new DecimalFormat("#0.00");
			return Float.valueOf(decimalFormat.format(sumTime / 100));
		} catch (Exception e) {
			Logger.errorWithTrace("ConsumingService", "getAppVlaue", e);
		}
		return 0;
	}
	
	/**
	 * Each call starts a new thread so the handler is never blocked; because computeConsumption is
	 * synchronized, overlapping runs wait for one another, and a RemoteException is only printed.
	 */
	final void refreshAsync() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					computeConsumption();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}
	
	
	final IBinder binder = new ConsumingBinderStub() {

		public void consume() throws RemoteException {

			Logger.debug("ConsumingService", "refresh()");

			// Removing any pending message first merges several quick consume() calls into one
			// queued refresh.
			handler.removeMessages(1);

			handler.sendEmptyMessage(1);

		}

		public void registerCallback(IConsumingCallback callback)
				throws RemoteException {

			Logger.debug("ConsumingService", "registerCallback()");

			callbacks.register(callback);

		}

		public void unregisterCallback(IConsumingCallback callback)
				throws RemoteException {

			Logger.debug("ConsumingService", "unregisterCallback()");

			callbacks.unregister(callback);

		}

	};

	/**
	 * First tries the system battery statistics. If they throw or yield no entries, it falls back
	 * to /proc CPU times of running apps. It then drops small entries, fills in percentages and
	 * pushes the rest to every callback. Refreshes run one at a time, as they share the list and
	 * totals and the callbacks' broadcast.
	 */
	final synchronized void computeConsumption() throws RemoteException {
		Logger.debug("ConsumingService", "getConsuming()");

		try {
			loadBatteryStats();
			// An empty result is turned into an exception so that the catch below handles it too,
			// by falling back to /proc.
			if (sippers.size() == 0)
				throw new Exception("load system consumption size = 0!");
		TestOperRecordDataManager.recordStatus(AppContext.get(), "[ConsumingService] SDK获取 : ", TestOperRecordDataManager.STATE_3);
		} catch (Exception e) {
			Logger.errorFormat("ConsumingService", "getSystemConsuming error:%s", e.getMessage());
			loadRunningAppUsage();
		TestOperRecordDataManager.recordStatus(AppContext.get(), "[ConsumingService] proc获取 : ", TestOperRecordDataManager.STATE_3);
		}

		// Uses BatterySipper.compareTo, so the list runs from the highest value down and the
		// entries recorded below are the largest ones.
		Collections.sort(sippers);

		List removes = new ArrayList();
		int i = 0;

		for (Iterator it = sippers.iterator(); it.hasNext();) {

			BatterySipper sipper = (BatterySipper) it.next();

			double percentOfTotal = sipper.value / totalPower * 100D;

			// Entries below 0.1% of total are dropped. For example, with a total of 500, a value
			// of 0.4 is 0.08% and is removed. With a total of 0 the share is NaN, no share at all,
			// and is removed too.
			if (!(percentOfTotal >= 0.10000000000000001D)) {
				removes.add(sipper);
				
			} else {

				// Example: with maxPower 120, a value of 30 gives a percentOfMax of 25.0.
				double percentOfMax = sipper.value * 100D / maxPower;

				sipper.percentOfTotal = percentOfTotal;

				sipper.percentOfMax = percentOfMax;

				Logger.debugFormat("ConsumingService", "running app usage: %s, %f, %f",
						new Object[] { sipper.name,
								Double.valueOf(sipper.value),
								Double.valueOf(sipper.percentOfTotal) });
				
				i++;
				
				// i counts only entries that were kept, so status records go to at most the top
				// ten of them.
				if(i<=10){
					TestOperRecordDataManager.recordStatus(AppContext.get(), 
							"[ConsumingService] 耗电进程 : idx = " + i + ", uid = " + sipper.uid + 
							", name = " + sipper.name + ", value = " + Math.round(sipper.value * 100)/ 100d + 
							", percent = " + Math.round(sipper.percentOfTotal * 100)/ 100D + "%",
							TestOperRecordDataManager.STATE_3);
				}

			}

		}

		// Removal waits until after the loop, because removing from the ArrayList while its
		// iterator is open would throw ConcurrentModificationException.
		sippers.removeAll(removes);

		boolean noData = sippers.size() == 0;

		// Each callback receives every remaining sipper through its own onDataReceived call, then
		// one onStateChanged(noData), which is true when nothing passed the filter.
		final int N = callbacks.beginBroadcast();
		// The broadcast is finished even when a client that died throws, or every later one fails.
		try {
			for (int index = 0; index < N; index++) {

				IConsumingCallback callback = (IConsumingCallback) callbacks
						.getBroadcastItem(index);

				for (Iterator it = sippers.iterator(); it.hasNext();){

					BatterySipper sipper = (BatterySipper) it.next();

					// Every sipper is marshalled into a new Parcel and sent as a byte array, so
					// the Parcel can be recycled before the call.
					Parcel out = Parcel.obtain();
					sipper.writeToParcel(out, 0);
					byte[] data = out.marshall();
					out.recycle();
					callback.onDataReceived(data);

				}

				callback.onStateChanged(noData);

			}
		} finally {
			callbacks.finishBroadcast();
		}

	}

	/**
	 * Reuses the cached batteryStatsImpl and loads it only when it is null. Both totals are zeroed
	 * before buildAppUsage adds into them, so a second refresh does not count twice.
	 */
	private void loadBatteryStats() throws Exception {
		if (batteryStatsImpl == null) {
			loadStatistics();
			if (batteryStatsImpl == null) {
				throw new Exception("load system consumption failed!");
			}
		}
		totalPower = maxPower = 0.0D;
		List sippers = new ArrayList();
		this.sippers = sippers;
		sippers.addAll(buildAppUsage());
	}

	private List buildAppUsage() {
		List sippers = new ArrayList();

		SensorManager sm = (SensorManager) getSystemService(
				Context.SENSOR_SERVICE);

		// Only the speed steps of CPU cluster 0 are used; cpuSpeeds holds the profile's average
		// active power at each step.
		int speedSteps = powerProfile.getNumSpeedStepsInCpuCluster(0);

		double cpuSpeeds[] = new double[speedSteps];

		long usageTimes[] = new long[speedSteps];

		for (int i = 0; i < speedSteps; i++) {
			cpuSpeeds[i] = powerProfile.getAveragePower("cpu.active", i);
		}

		double networkPower = computeNetworkPower();
		// elapsedRealtime is in milliseconds, so multiplying by 1000 gives the microseconds that
		// computeBatteryRealtime takes.
		long bootElapsedRealtime = SystemClock.elapsedRealtime() * 1000L;
		long realtime = batteryStatsImpl.computeBatteryRealtime(bootElapsedRealtime, 0);

		SparseArray uidStats = batteryStatsImpl.getUidStats();

		int NU = uidStats.size();

		Logger.debugFormat("ConsumingService", "buildSysAppUsage(), get UID count = %d",
				new Object[] { Integer.valueOf(NU) });

		for (int i = 0; i < NU; i++) {
			android.os.BatteryStats.Uid app_uid = (android.os.BatteryStats.Uid) uidStats
					.valueAt(i);
			Map pids = app_uid.getProcessStats();

			Logger.debugFormat("ConsumingService", "%d, proc = %d",
					new Object[] { Integer.valueOf(app_uid.getUid()),
							Integer.valueOf(pids.size()) });

			long cpuTime = 0L;
			long cpuFgTime = 0L;
			double power = 0.0D;
			// highest CPU power of a single process of this uid; that process names the sipper
			double highestProcPower = 0.0D;
			String name = null;

			for (Iterator iterator1 = pids.entrySet().iterator(); iterator1
					.hasNext();) {

				Map.Entry procEntry = (Map.Entry) iterator1.next();
				BatteryStats.Uid.Proc procStats = (android.os.BatteryStats.Uid.Proc) procEntry
						.getValue();

				long userTime = procStats.getUserTime(0);
				long systemTime = procStats.getSystemTime(0);

				cpuFgTime += procStats.getForegroundTime(0) * 10L;

				long uTime = (userTime + systemTime) * 10L;
				int totalTimeAtSpeeds = 0;
				for (int step = 0; step < speedSteps; step++) {
					usageTimes[step] = app_uid.getTimeAtCpuSpeed(0, step, 0);
					totalTimeAtSpeeds += usageTimes[step];
				}
				// When the uid has no time at any speed, the divisor becomes 1 and every share is
				// 0, so cpuPower is 0 instead of NaN.
				if (totalTimeAtSpeeds == 0)
					totalTimeAtSpeeds = 1;
				// The process's CPU time is split over the speed steps in proportion to the uid's
				// time at each step: times 30 and 10 with uTime 400 give 300*cpuSpeeds[0] +
				// 100*cpuSpeeds[1].
				double cpuPower = 0.0D;
				for (int step = 0; step < speedSteps; step++) {
					cpuPower += usageTimes[step] / (double) totalTimeAtSpeeds
							* uTime
							* cpuSpeeds[step];
				}
				cpuTime += uTime;
				power += cpuPower;

				// The process with the largest cpuPower names the sipper, and the first one wins a
				// tie; if every process has 0, name stays null.
				if (highestProcPower < cpuPower) {
					name = (String) procEntry.getKey();
					highestProcPower = cpuPower;
				}

			}

			// Keeps the larger of summed CPU time and foreground time, so 300 and 500 give 500.
			cpuTime = cpuFgTime <= cpuTime ? cpuTime : cpuFgTime;

			power /= 1000D;

			long tcpByteSend = app_uid.getNetworkActivityBytes(BatteryStats.NETWORK_MOBILE_TX_DATA, 0) + app_uid.getNetworkActivityBytes(BatteryStats.NETWORK_WIFI_TX_DATA, 0);
			long tcpByteRce = app_uid.getNetworkActivityBytes(BatteryStats.NETWORK_MOBILE_RX_DATA, 0) + app_uid.getNetworkActivityBytes(BatteryStats.NETWORK_WIFI_RX_DATA, 0);
			// The blended per-byte cost from computeNetworkPower is applied to all mobile and wifi
			// bytes the uid sent and received.
			power += (tcpByteSend + tcpByteRce) * networkPower;

			long sensorTime = 0L;

			int sensorHandle = -1;
			SparseArray sensors = app_uid.getSensorStats();

			for (int s = 0; s < sensors.size(); s++) {

				BatteryStats.Uid.Sensor sensor = (android.os.BatteryStats.Uid.Sensor) sensors
						.valueAt(s);
				sensorHandle = sensor.getHandle();

				long tmpSensorTime = sensor.getSensorTime()
						.getTotalTimeLocked(realtime, 0) / 1000L;

				double sensorPower = 0.0D;

				// Handle -10000 is priced from the profile's "gps.on" entry and is the only handle
				// whose time is stored in sensorTime. Any other handle takes its power from
				// SensorManager's default sensor for that handle, or 0 if there is none.
				switch (sensorHandle) {
				case -10000:
					sensorPower = powerProfile.getAveragePower("gps.on");
					sensorTime = tmpSensorTime;
					break;

				default:
					Sensor sensorData = sm.getDefaultSensor(sensorHandle);
					if (sensorData != null)
						sensorPower = sensorData.getPower();
					break;
				}

				power += sensorPower * tmpSensorTime / 1000L;

			}

			Logger.debugFormat("ConsumingService", "%d, %s, power = %f",
					new Object[] { Integer.valueOf(app_uid.getUid()), name,
							Double.valueOf(power) });

			// A uid with zero power gets no sipper, but every uid's power still feeds maxPower and
			// totalPower.
			if (power != 0.0D) {

				BatterySipper sipper = new BatterySipper(name, DrainType.APP,
						app_uid.getUid(), power);

				sipper.cpuTime = cpuTime;
				sipper.sensorTime = sensorTime;
				sipper.foregroundTime = cpuFgTime;

				sippers.add(sipper);

			}

			if (power > this.maxPower) {

				this.maxPower = power;

			}

			this.totalPower += power;
		}

		Logger.debugFormat("ConsumingService", "buildSysAppUsage(), size = %d, maxPower = %f, totalPower = %f",
				new Object[] { Integer.valueOf(sippers.size()),
						Double.valueOf(maxPower), Double.valueOf(totalPower) });

		return sippers;
	}

	/**
	 * Returns a blended cost per byte. Mobile bytes are priced from radio power and measured
	 * mobile throughput, and the rest of all TCP traffic is priced as wifi, each weighted by its
	 * share of the bytes.
	 */
	private double computeNetworkPower() {

		// The profile value is divided by 3600 to give a per-second figure.
		double powerWifiOn = powerProfile.getAveragePower("wifi.active") / 3600D;

		double powerRadioOn = powerProfile.getAveragePower("radio.active") / 3600D;

		long mobileRx = batteryStatsImpl.getMobileTcpBytesReceived(0);
		long mobileTx = batteryStatsImpl.getMobileTcpBytesSent(0);
		long mobileData = mobileRx + mobileTx;

		long totalRx = batteryStatsImpl.getTotalTcpBytesReceived(0);
		long totalTx = batteryStatsImpl.getTotalTcpBytesSent(0);
		long wifiData = (totalRx + totalTx) - mobileData;

		long radioDataUptimeMS = batteryStatsImpl.getRadioDataUptime() / 1000L;

		// Throughput in bits per second: 1,000,000 mobile bytes over 4,000 ms of radio uptime
		// gives 1,000,000*8*1000/4000 = 2,000,000.
		long mobileBps = radioDataUptimeMS != 0L ? mobileData * 8L * 1000L
				/ radioDataUptimeMS : 200000L;
		// Under one byte per second the per-byte cost would divide by zero, so 200,000 is assumed.
		if (mobileBps < 8L)
			mobileBps = 200000L;

		// mobileBps / 8 is bytes per second, an integer division, so 2,000,000 gives 250,000, and
		// a radio power of 0.1 per second gives 4e-7 per byte.
		double mobilePowerPerMb = powerRadioOn / (mobileBps / 8L);

		// With no traffic at all the result is 0, which avoids a division of 0 by 0.
		if (wifiData + mobileData != 0L) {

			return (mobilePowerPerMb * mobileData + powerWifiOn / 125000D * wifiData)
					/ (mobileData + wifiData);

		} else {

			return 0.0D;
		}
	}
	
	/**
	 * 
	 * 获取系统耗电信息
	 * 
	 */
	private void loadStatistics() throws RemoteException {
		// A RemoteException from the service call passes through loadBatteryStats to the catch in
		// computeConsumption, which then switches to the /proc path.
		Parcel parcel = Parcel.obtain();
		// SDK 35's service serves BatteryUsageStats, no longer a marshalled BatteryStatsImpl.
		batteryStats.getBatteryUsageStats(Collections.singletonList(BatteryUsageStatsQuery.DEFAULT)).get(0).writeToParcel(parcel, 0);
		// writeToParcel leaves the read position at the end, so it must be rewound before CREATOR
		// reads.
		parcel.setDataPosition(0);

		// The result is cached in batteryStatsImpl, so later refreshes skip this call.
		batteryStatsImpl = BatteryStatsImpl.CREATOR
				.createFromParcel(parcel);

		parcel.recycle();
	}

	/**
	 * 
	 *  获取运行app耗电信息
	 * 
	 */
	private void loadRunningAppUsage() {

		Logger.debug("ConsumingService", "getRuningAppConsuming");

		List runningAppUsageLst = null;

		Map<Integer, String> uid_name = null;

		Map<Integer, Double> uid_power = null;

		totalPower = maxPower = 0.0D;

		PackageManager pm = getPackageManager();

		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		// Pairs each installed package with the running processes whose process name equals the
		// package name exactly. Their /proc CPU times are summed per uid, and the package is kept
		// as that uid's name; a process named otherwise, such as one with a colon suffix, is not
		// counted.
		List installLst = pm
				.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);

		List infoLst = am.getRunningAppProcesses();

		uid_name = new TreeMap<Integer, String>();

		uid_power = new TreeMap<Integer, Double>();

		// When either list is null, both maps stay empty and sippers ends up as an empty list.
		if (infoLst == null || installLst == null) {

		}

		else {

			for (Iterator iterator = installLst.iterator(); iterator.hasNext();) {

				ApplicationInfo appInfo = (ApplicationInfo) iterator.next();

				String pkg = appInfo.packageName;
				if (pkg != null) {

					for (Iterator iterator1 = infoLst.iterator(); iterator1
							.hasNext();) {

						ActivityManager.RunningAppProcessInfo processInfo = (ActivityManager.RunningAppProcessInfo) iterator1
								.next();
						String proc = processInfo.processName;

						if (proc == null || !proc.equals(pkg))
							continue;

						int uid = processInfo.uid;
						double power = getProcessCpuTime(processInfo.pid);
						Double lastUidPower = uid_power.get(uid);

						// Processes of one uid add up, so CPU times 1.5 and 2.25 give 3.75; when
						// several packages share a uid, the last one matched becomes its name.
						if (lastUidPower != null)
							power += lastUidPower.doubleValue();

						uid_name.put(uid, pkg);
						uid_power.put(uid, power);
					}
				}

			}
		}

		runningAppUsageLst = new ArrayList();

		// TreeMap order builds the list in ascending uid order, before computeConsumption sorts it
		// by value.
		for (Iterator iterator2 = uid_name.keySet().iterator(); iterator2
				.hasNext();) {

			Integer uid = (Integer) iterator2.next();

			String name = uid_name.get(uid);
			double power = uid_power.get(uid).doubleValue();

			runningAppUsageLst.add(new BatterySipper(name, DrainType.APP, uid
					.intValue(), power));

			totalPower += power;

			if (power > maxPower) {
				maxPower = power;
			}
		}

		uid_name.clear();
		uid_power.clear();

		// The list is swapped in only at the end, so on this path sippers never holds partial
		// results.
		sippers = runningAppUsageLst;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Every client gets this same binder, so all of them share one callback list and one
		// handler.
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.debug("ConsumingService", "onCreate()");
		batteryStats = com.android.internal.app.IBatteryStats.Stub
				.asInterface(ServiceManager.getService("batteryinfo"));
		powerProfile = new PowerProfile(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.debug("ConsumingService", "onDestroy()");
		// kill() unregisters every callback, so no broadcast reaches them once the service is
		// gone.
		this.callbacks.kill();
	}

}
