/*
 * Holds one app's or component's power use, with its times, traffic counters and its share of the
 * total and of the maximum, and carries it across processes as a Parcel. writeToParcel and CREATOR
 * handle the fields in one fixed order. The drain type travels as an int, converted by
 * drainTypeToInt on the way out and by drainTypeFromInt on the way in. Sorting a list of these
 * puts the highest value first.
 */
package com.beldelin.dodo.ipc;

import android.net.TrafficStats;
import android.os.Parcel;
import android.os.Parcelable;

import com.beldelin.log.Logger;

public class BatterySipper implements Parcelable, Comparable {
	public double value;
	public double percentOfMax;
	public double percentOfTotal;
	public long usageTime;
	public long cpuTime;
	public long wifiRunningTime;
	public long cpuFgTime;
	public long foregroundTime;
	public long mobileTime;
	public long sensorTime;
	public long wakeLockTime;
	public long bluetoothTime;
	public long rxBytes;
	public long txBytes;
	public int mobileRxPackets;
	public int mobileTxPackets;
	public int processId;
	public String name;
	public int uid;

	public DrainType drainType;

	/**
	 * Used by CREATOR, which fills every field from the parcel; until then the numbers are zero
	 * and the references are null.
	 */
	public BatterySipper() {
	}

	/**
	 * The codes 0 to 6 follow the enum's declaration order; a null type throws
	 * NullPointerException at the switch.
	 */
	public static int drainTypeToInt(DrainType type) {
		switch (type) {
		case IDLE:
			return 0;
		case CELL:
			return 1;
		case PHONE:
			return 2;
		case WIFI:
			return 3;
		case BLUETOOTH:
			return 4;
		case SCREEN:
			return 5;
		case APP:
		default:
			return 6;
		}
	}

	/**
	 * Any code outside 0 to 5 comes back as APP, so 7 or -1 both read as APP.
	 */
	public static DrainType drainTypeFromInt(int type) {
		switch (type) {
		case 0:
			return DrainType.IDLE;
		case 1:
			return DrainType.CELL;
		case 2:
			return DrainType.PHONE;
		case 3:
			return DrainType.WIFI;
		case 4:
			return DrainType.BLUETOOTH;
		case 5:
			return DrainType.SCREEN;
		case 6:
		default:
			return DrainType.APP;
		}
	}

	/**
	 * readSipper must read the fields in exactly the order writeToParcel writes them; swapping two
	 * reads would shift every later value, for example reading processId into uid.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public BatterySipper readSipper(Parcel parcel) {
			BatterySipper sipper = new BatterySipper();
			sipper.name = parcel.readString();
			sipper.processId =  parcel.readInt();
			sipper.uid =  parcel.readInt();
			sipper.value = parcel.readDouble();
			sipper.drainType = BatterySipper.drainTypeFromInt(parcel.readInt());
			sipper.usageTime = parcel.readLong();
			sipper.cpuTime = parcel.readLong();
			sipper.sensorTime = parcel.readLong();
			sipper.wifiRunningTime = parcel.readLong();
			sipper.cpuFgTime = parcel.readLong();
			sipper.wakeLockTime = parcel.readLong();
			sipper.mobileTime = parcel.readLong();
			sipper.foregroundTime = parcel.readLong();
			sipper.bluetoothTime = parcel.readLong();
			sipper.mobileRxPackets =  parcel.readInt();
			sipper.mobileTxPackets =  parcel.readInt();
			sipper.rxBytes = parcel.readLong();
			sipper.txBytes = parcel.readLong();
			sipper.percentOfMax = parcel.readDouble();
			sipper.percentOfTotal = parcel.readDouble();
			return sipper;
		}

		public BatterySipper[] newSipperArray(int size) {
			return new BatterySipper[size];
		}

		public Object createFromParcel(Parcel source) {
			return readSipper(source);
		}

		public Object[] newArray(int size) {
			return newSipperArray(size);
		}
	};

	/**
	 * Besides the four given fields, it loads the uid's total sent and received bytes from
	 * TrafficStats into txBytes and rxBytes.
	 */
	public BatterySipper(String name, DrainType type, int uid, double power) {
		this.name = name;
		this.drainType = type;
		this.uid = uid;
		this.value = power;
		readTrafficStats(this, uid);
	}

	private static void readTrafficStats(BatterySipper batterySipper, int uid) {
		if (batterySipper != null) {
			try {
				// 得到某进程接发的总的数据量（以byte为单位）
				batterySipper.txBytes = TrafficStats.getUidTxBytes(uid);
				batterySipper.rxBytes = TrafficStats.getUidRxBytes(uid);
			} catch (Exception e) {
				// When reading fails, the byte counters keep their earlier values, which are zero
				// on a new object, and only this log line records it.
				Logger.error("BatterySipper", "#getTcpBytes() error: " + batterySipper.name);
			}
		}
	}

	// Sorts by power consumption, highest first
	public int compareTo(BatterySipper other) {
		// Compares the other value against this one, which reverses the natural order: with
		// this.value 3 and other.value 5 the result is positive, so this one sorts after.
		return Double.valueOf(other.value).compareTo(Double.valueOf(value));
	}

	@Override
	public int compareTo(Object another) {
		return compareTo((BatterySipper) another);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(name);
		parcel.writeInt(processId);
		parcel.writeInt(uid);
		parcel.writeDouble(value);
		parcel.writeInt(drainTypeToInt(drainType));
		parcel.writeLong(usageTime);
		parcel.writeLong(cpuTime);
		parcel.writeLong(sensorTime);
		parcel.writeLong(wifiRunningTime);
		parcel.writeLong(cpuFgTime);
		parcel.writeLong(wakeLockTime);
		parcel.writeLong(mobileTime);
		parcel.writeLong(foregroundTime);
		parcel.writeLong(bluetoothTime);
		parcel.writeInt(mobileRxPackets);
		parcel.writeInt(mobileTxPackets);
		parcel.writeLong(rxBytes);
		parcel.writeLong(txBytes);
		parcel.writeDouble(percentOfMax);
		parcel.writeDouble(percentOfTotal);
	}
}
