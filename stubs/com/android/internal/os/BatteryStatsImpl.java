// Stand-in for com.android.internal.os.BatteryStatsImpl, the hidden battery-statistics snapshot
// that old Android versions handed to apps; SDK 35 no longer has it. A plain stand-in with only the
// members ipc/ConsumingService calls: it rebuilds no snapshot (CREATOR gives null), so the service
// falls back to its own /proc reading.
package com.android.internal.os;

import android.os.BatteryStats;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

public final class BatteryStatsImpl {

    public static final Parcelable.Creator<BatteryStatsImpl> CREATOR = new Parcelable.Creator<BatteryStatsImpl>() {
        @Override
        public BatteryStatsImpl createFromParcel(Parcel in) {
            return null;
        }

        @Override
        public BatteryStatsImpl[] newArray(int size) {
            return new BatteryStatsImpl[size];
        }
    };

    private BatteryStatsImpl() {
    }

    public long computeBatteryRealtime(long curTime, int which) {
        return 0L;
    }

    public SparseArray<? extends BatteryStats.Uid> getUidStats() {
        return new SparseArray<BatteryStats.Uid>();
    }

    public long getMobileTcpBytesReceived(int which) {
        return 0L;
    }

    public long getMobileTcpBytesSent(int which) {
        return 0L;
    }

    public long getTotalTcpBytesReceived(int which) {
        return 0L;
    }

    public long getTotalTcpBytesSent(int which) {
        return 0L;
    }

    public long getRadioDataUptime() {
        return 0L;
    }
}
