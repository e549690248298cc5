/*
 * Shows apps ranked by battery use, collected from ConsumingService. A refresh binds the service,
 * registers callback and calls consume(). The service sends each record as marshalled bytes to
 * onDataReceived and ends a round with onStateChanged, which posts the list to handler. The
 * handler replaces sippers, then stopRefresh unbinds and stops the service; a 10-second timeout
 * message stops a round that never finishes. Each new SipperItem gets its label and icon from
 * cache or through the loader queue, and a finished lookup posts a redraw.
 */
package com.beldelin.dodo.ui;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.analytics.EventLogger;
import com.beldelin.dodo.analytics.TaskQueue;
import com.beldelin.dodo.ipc.BatterySipper;
import com.beldelin.dodo.ipc.ConsumingBinderStub;
import com.beldelin.dodo.ipc.ConsumingCallbackStub;
import com.beldelin.dodo.ipc.ConsumingService;
import com.beldelin.dodo.ipc.IConsumingBinder;
import com.beldelin.dodo.ipc.IConsumingCallback;
import com.beldelin.dodo.ui.view.TitleButtonListener;
import com.beldelin.dodo.ui.view.TitleView;
import com.beldelin.log.Logger;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class RankFragment extends AnimatedFragment {

    PackageManager packageManager;
    RankListAdapter adapter;
    LayoutInflater inflater;
    private ListView listView;
    private View loadingView;
    private TextView emptyView;

    /**
     * Set on connect and cleared on disconnect.
     */
    IConsumingBinder serviceBinder;

    boolean refreshing = false; // 最后一次采样的结果还没有到达

    /**
     * Only the first onResume starts a refresh on its own.
     */
    private boolean firstLoad = true;

    /**
     * SipperItem rows that RankListAdapter reads. updateSippers replaces them, and they are
     * cleared when a refresh starts.
     */
    List sippers = new ArrayList();

    /**
     * Holds at most 50 uids, keyed by the uid string. The values are SoftReferences to
     * SipperCacheEntry, so the garbage collector may clear an entry, and resolveSipper then treats
     * it as a miss.
     */
    private final LruCache cache = new LruCache(50);
    /**
     * Receives the SipperItems whose labels need the package manager. It is cleared when a new
     * list arrives, on pause and on destroy.
     */
    private TaskQueue loader = new TaskQueue();
    
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Message codes: 1 redraws, 2 carries the result list in obj, 3 starts a refresh, 4
            // stops, 5 is the timeout.
            switch (msg.what) {
            case 1:
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                return;
            case 2:
                // obj is null after an abort. updateSippers turns that into an empty list, so the
                // empty view shows.
                updateSippers((List) msg.obj);
                stopRefresh();

                // The round has finished, so the pending timeout is cancelled.
                removeMessages(5);
                return;
            case 4:
                removeMessages(5);
                stopRefresh();
                return;
            case 5:  // time-out
                Logger.warn("RankFragment", "timeout!");
                stopRefresh();
                return;
            case 3:
                // Posted 500 ms after the first onResume.
                startRefresh();
                EventLogger.logEvent(false, "submenu_rankrefresh");
                return;
            }
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {

        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceBinder = ConsumingBinderStub.asInterface(service);
            try {
                serviceBinder.registerCallback(callback);
            } catch (RemoteException e) {
                Logger.errorWithTrace("RankFragment", "mServiceBinder.registerCallback",
                        e);
                // If registration fails, code 4 ends the round at once instead of waiting for the
                // timeout.
                handler.sendEmptyMessage(4);
                return;
            }
            if (refreshing) {
                try {
                    serviceBinder.consume();
                } catch (RemoteException e) {
                    Logger.errorWithTrace("RankFragment", "mServiceBinder.refresh()", e);
                }

            } else {
                // 服务已连接上，但是数据已经不需要，立刻通知服务停止掉
                // 有可能服务连接上后，好返回数据了，定时器则到了，此时要清除掉定时器。
                handler.sendEmptyMessage(4);
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            serviceBinder = null;

            if (refreshing) {
                // 此处不重连，由外层控制
                handler.sendEmptyMessage(4);
            }

        }

    };

    IConsumingCallback callback = new ConsumingCallbackStub() {

        private List batterySippers;

        // Rebuilds one BatterySipper from parcel bytes. The read position must be reset to 0 after
        // unmarshall, or createFromParcel would read from the end. The parcel is recycled before
        // the method returns.
        private BatterySipper parseSipper(byte[] data) {
            Parcel p = Parcel.obtain();
            p.unmarshall(data, 0, data.length);
            p.setDataPosition(0);
            BatterySipper v = (BatterySipper) BatterySipper.CREATOR.createFromParcel(p);
            p.recycle();
            return v;
        }

        @Override
        public void onStateChanged(boolean abort) {

            // The collected list goes to handler instead of being applied on the calling thread.
            // The field is then reset so the next round builds a new list.
            Message msg = handler.obtainMessage(2);
            msg.obj = abort ? null : batterySippers;
            msg.sendToTarget();
            batterySippers = null;
        }

        @Override
        public void onDataReceived(byte[] value) {
            // The list is created on the first record, so a round with no records posts null,
            // which shows as an empty list.
            if (batterySippers == null)
                batterySippers = new ArrayList<BatterySipper>();
            try {
                BatterySipper v = parseSipper(value);
                if (v != null)
                    batterySippers.add(v);
            } catch (Exception e) {
                Logger.errorWithTrace("RankFragment", "getBatterySipper()", e);
            }

        }
    };

    /**
     * onDestroyView() nulls these views, so every access checks viewCreated first.
     */
    private void showLoading() {
        if (viewCreated) {
            loadingView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void hideLoading() {
        if (viewCreated) {
            // The empty view shows only when loading ends with no rows.
            loadingView.setVisibility(View.GONE);
            if (sippers.size() == 0)
                emptyView.setVisibility(View.VISIBLE);
            else
                emptyView.setVisibility(View.GONE);
        }
    }

    private void stopConsumingService() {
    		// The intent is built the same way as in bindConsumingService, so stopService targets
    		// the bound service.
    		Intent intent = new Intent();
    		intent.setComponent(new ComponentName(getActivity().getPackageName(),
    				ConsumingService.class.getName()));
        getActivity().stopService(intent);
    }

    private void bindConsumingService() {
    		Intent intent = new Intent();
    		intent.setComponent(new ComponentName(getActivity().getPackageName(),
    				ConsumingService.class.getName()));
        // BIND_AUTO_CREATE creates the service if it is not running, and onServiceConnected
        // follows.
        getActivity().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    private void unbindConsumingService() {
        try {
            // unbindService throws IllegalArgumentException when the connection is not bound.
            // Ignoring it lets stopRefresh run whether or not a bind took place.
            getActivity().unbindService(connection);
        } catch (Exception e) {
            // ignore
        }
    }

    final void startRefresh() {
        Logger.debug("RankFragment", "beginGetConsumingList()");
        // A pending stop from an earlier round is cancelled so it cannot end this one. A call made
        // while a refresh is already running does nothing else.
        handler.removeMessages(4);
        
        if (!refreshing) {
            refreshing = true;
            showLoading();
            {// 重新启动流程
                sippers.clear();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                
                // The delay is 10 * 1000 ms, so code 5 stops the round after 10 seconds unless
                // code 2 or code 4 removes it first.
                handler.sendEmptyMessageDelayed(5, 10 * 1000);
                bindConsumingService();
            }

        }

    }

    private void initTitle(View view) {
        TitleView title = (TitleView) view.findViewById(R.id.title_view);
        title.setTitle(R.string.rank_title);
        title.setRightIcon(R.drawable.ic_refresh);
        title.setTitleButtonClickListener(new TitleButtonListener() {

            @Override
            public void onLeftButtonClick(View v) {

            }

            @Override
            public void onRightButtonClick(View v) {
                // Drops a pending first-load start so that a manual refresh is not followed by a
                // second round.
                handler.removeMessages(3);
                startRefresh();
            }
        });
    }

    /**
     * Fills in a new item's label and icon. A cache hit copies all three fields. A uid with no
     * packages is named here: uid 0 becomes Android OS, a sipper named mediaserver becomes
     * Mediaserver, and every such uid gets the default activity icon. Other uids without packages
     * keep no label. Uids that have packages are queued for resolveSipperLabel.
     */
    void resolveSipper(SipperItem sipper) {

        if (sipper != null) {
            int newuid = sipper.sipper.uid;
            String uid = Integer.toString(newuid);
            SoftReference ref = (SoftReference) cache.get(uid);
            SipperCacheEntry e = ref != null ? (SipperCacheEntry) ref.get()
                    : null;
            if (e != null) {
                sipper.packageName = e.packageName;
                sipper.label = e.label;
                sipper.icon = e.icon;
                return;
            }

            String[] packages = packageManager.getPackagesForUid(newuid);
            if (packages == null) {
                if (newuid == 0) {
                    sipper.label = "Android OS";
                } else if ("mediaserver".equals(sipper.sipper.name)) {
                    sipper.label = "Mediaserver";
                }

                sipper.icon = packageManager.getDefaultActivityIcon();

            } else {
                loader.post(sipper); // 来自缓存中为空
            }

        }

    }

    private void updateSippers(List<BatterySipper> list) {
        if (list == null)
            list = new ArrayList<BatterySipper>();
            Logger.debug("RankFragment", "newBatterySippers(): " + (list != null ? list.toString() : "null"));

        sippers.clear();
        // Lookups queued for the previous items are cleared; each new SipperItem queues its own
        // lookup from its constructor.
        if (loader != null)
            loader.clear();
        for (BatterySipper sipper : list) {
            SipperItem item = new SipperItem(this, sipper);
            sippers.add(item);
        }

        // When there is no view, only the data is updated; the adapter built in onActivityCreated
        // reads sippers later.
        if (viewCreated) {
            if (sippers.size() == 0)
                emptyView.setVisibility(View.VISIBLE);
            else
                emptyView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
        
    }

    private void initList(View view) {
        listView = (ListView) view.findViewById(R.id.list);
        adapter = new RankListAdapter(this);
        listView.setAdapter(adapter);
    }

    /**
     * Finds a uid's label and icon from its packages. Each package name in labels is replaced by
     * its app label. The first package with a nonzero icon sets packageName and icon and ends the
     * loop, so later entries stay package names. With one package, the label is labels[0]; with
     * several, the first package that has a shared-user label supplies the text. The result is
     * cached and a redraw is posted. A uid with no packages is labelled with its number and is not
     * cached.
     */
    void resolveSipperLabel(SipperItem sipper) {

        int newuid = sipper.sipper.uid;
        String[] packages = packageManager.getPackagesForUid(newuid);

        if (packages != null) {
            final String[] labels = new String[packages.length];
            System.arraycopy(packages, 0, labels, 0, packages.length);

            // Convert package names to user-facing labels where possible
            for (int i = 0; i < labels.length; i++) {
                try {
                    ApplicationInfo ai = packageManager
                            .getApplicationInfo(labels[i], 0);
                    CharSequence label = ai.loadLabel(packageManager);
                    if (label != null) {
                        labels[i] = label.toString();
                    }
                    if (ai.icon != 0) {
                        sipper.packageName = packages[i];
                        sipper.icon = ai.loadIcon(packageManager);
                        // For example, with packages [a, b] where a has an icon, labels becomes
                        // [label of a, b].
                        break;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // If no package has a shared-user label, sipper.label is not set here.
            if (labels.length != 1) {
                // Multiple packages share a single UID
                for (String curPkg : packages) {
                    PackageInfo pi;
                    try {
                        pi = packageManager.getPackageInfo(curPkg, 0);
                    } catch (NameNotFoundException e) {
                        continue;
                    }

                    if (pi.sharedUserLabel != 0) {
                        CharSequence nm = packageManager.getText(curPkg,
                                pi.sharedUserLabel, pi.applicationInfo);
                        if (nm != null) {
                            sipper.label = nm.toString();
                            if (pi.applicationInfo.icon != 0) {
                                sipper.packageName = curPkg;
                                sipper.icon = pi.applicationInfo
                                        .loadIcon(packageManager);
                            }
                            break;
                        }
                    }
                }

            } else {
                sipper.label = labels[0];
            }

            String uid = Integer.toString(newuid);
            SipperCacheEntry e = new SipperCacheEntry(this);
            e.label = sipper.label;
            e.icon = sipper.icon;
            e.packageName = sipper.packageName;
            cache.put(uid, new SoftReference(e));
            // Code 1 only redraws; obj is not read.
            handler.sendMessage(handler.obtainMessage(1, this));
        } else
            sipper.label = Integer.toString(newuid);

    }

    /**
     * Does nothing unless refreshing, so only the first of the calls from 2, 4, 5 and onDestroy()
     * unbinds and stops the service.
     */
    final void stopRefresh() {

        if (refreshing) {
            Logger.debug("RankFragment", "endGetConsumingList()");
            refreshing = false;
            hideLoading();

            unbindConsumingService();
            stopConsumingService();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.main_fragment_rank, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // packageManager and inflater are set here, before any view or SipperItem needs them.
        packageManager = getActivity().getPackageManager();
        inflater = LayoutInflater.from(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View parent = getView();
        initTitle(parent);
        // adapter exists only from here until onDestroyView(). Other uses check adapter or viewCreated.
        initList(parent);
        loadingView = parent.findViewById(R.id.loading_layout);
        emptyView = (TextView) parent.findViewById(R.id.empty);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // A refresh can keep running without a view. Its result lands in sippers and shows once
        // the view is rebuilt.
        listView = null;
        adapter = null;
        loadingView = null;
        emptyView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume shows loading at once and starts the refresh 500 ms later through code
        // 3. Later resumes only make the loading view match refreshing.
        if (firstLoad) {
            handler.removeMessages(3);
            handler.sendEmptyMessageDelayed(3, 500);
            showLoading();
            firstLoad = false;
        } else {
            if (refreshing) {
                showLoading();
            } else
                hideLoading();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the lookup queue is cleared; a running refresh continues through the pause.
        loader.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Every code is removed so that no delayed start, timeout or result runs after destroy.
        // stopRefresh then unbinds and stops the service if a round is still open.
        handler.removeMessages(3);
        handler.removeMessages(4);
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(5);

        loader.clear();
        sippers.clear();
        cache.evictAll();
        stopRefresh();
    }
}
