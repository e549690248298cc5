package com.beldelin.dodo.ui.settings;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.AppPreferences;

import java.util.List;

/**
 * Utilities for add/remove shortcut, provides query of shortcut state.
 */
public class ShortcutUtils {

    /**
     * Add a new shortcut to the Desktop. Shortcut will be added only if it does not
     * exist.
     * 
     * @param shortName name of the shortcut
     */
    public static void addShortcut(Context context, String shortName) {
        // Without a readable launcher provider, shortcutExists returns false, so the broadcast is
        // sent every time.
        if (!ShortcutUtils.shortcutExists(context, shortName)) {
            // the shortcut does not exist yet, so ask the launcher to add it
            context.sendBroadcast(createInstallIntent(context, shortName));
            // Stores the name after the broadcast; removeOutdatedShortcut compares later names
            // against it.
            AppPreferences.setShortcutName(shortName);
        }
    }

    /**
     * Remove the shortcut from Desktop.
     * 
     * @param shortName name of the shortcut
     */
    public static void removeShortcut(Context context, String shortName) {
        Intent shortCutIntent = new Intent();
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortName);
        // The package name and the activity name is used here to identify the shortcut
        ComponentName comp = new ComponentName(context.getPackageName(),
                "com.beldelin.dodo.ui.settings.ShortCutActivity");
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                new Intent(Intent.ACTION_MAIN).setComponent(comp));
        shortCutIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
        context.getApplicationContext().sendBroadcast(shortCutIntent);

    }

    public static Intent createInstallIntent(Context context, String shortcutName) {
        Intent launchIntent = new Intent(context.getApplicationContext(), ShortCutActivity.class);
        launchIntent.setAction(Intent.ACTION_MAIN);
        // The outer intent is the launcher request; the inner one is what the shortcut launches.
        Intent shortCutIntent = new Intent();
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(context,
                R.drawable.shortcut_proc_clean);
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        shortCutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        // Asks the launcher not to add a second entry with the same name.
        shortCutIntent.putExtra("duplicate", false);
        return shortCutIntent;
    }

    /**
     * Check if the shortcut is already added to Desktop.
     * 
     * @param shortcutName title of the shortcut to look up
     * @return true if the shortcut is already added to Desktop
     */
    public static boolean shortcutExists(Context context, String shortcutName) {
        // Returns false when no launcher provider is found, the query fails or throws, or no row
        // matches.
        boolean result = false;
        String[] PERMISSIONS = new String[] {
                "com.android.launcher.permission.WRITE_SETTINGS",
                "com.android.launcher.permission.READ_SETTINGS",
        };
        String authority = null;
        // Tries the write permission first, then the read one; the first provider guarded by
        // either one wins.
        for (int permissionIndex = 0; permissionIndex < PERMISSIONS.length; permissionIndex++) {
            String permission = PERMISSIONS[permissionIndex];
            authority = findLauncherAuthority(context, permission);
            if (authority != null)
                break;
        }
        if (authority != null) {
            String AUTHORITY = String.format("content://%s/favorites?notify=true", authority);
            final Uri CONTENT_URI = Uri.parse(AUTHORITY);
            String TITLE = "title";
            String ICON = "iconResource";
            final String[] PROJECTION = new String[] {
                    TITLE, ICON
            };
            final String SELECTION = "title=?";
            ContentResolver cr = context.getContentResolver();
            try {
                // Matches on the trimmed title only, so any favorites row with that title counts,
                // whatever it launches.
                Cursor c = cr.query(CONTENT_URI, PROJECTION, SELECTION, new String[] {
                    shortcutName.trim()
                }, null);
                if (c != null) {
                    if (c.getCount() > 0)
                        result = true;
                    c.close();
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Returns the authority of the first provider, in installed-package order, whose read or write
     * permission equals the given one; null if none.
     */
    private static String findLauncherAuthority(Context context, String permission) {
        if (permission == null)
            return null;
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> apps = pm
                .getInstalledPackages(PackageManager.GET_PROVIDERS);
        if (apps != null) {
            for (PackageInfo app : apps) {
                ProviderInfo pvInfos[] = app.providers;
                if (pvInfos != null) {
                    for (ProviderInfo pvInfo : pvInfos) {
                        if (permission.equals(pvInfo.readPermission)) {
                            return pvInfo.authority;
                        }
                        if (permission.equals(pvInfo.writePermission)) {
                            return pvInfo.authority;
                        }
                    }
                }
            }
        }
        return null;
    }
}
