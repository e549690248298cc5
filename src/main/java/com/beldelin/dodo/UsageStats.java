/*
 * Persists usage counters and flags through PreferenceStore: an app-open count capped at 100, an
 * install date, and the exit-comment toggle and flag.
 */
package com.beldelin.dodo;

import com.beldelin.dodo.battery.PreferenceStore;

/**
 * 用户行为统计相关的参数存储
 */
public class UsageStats {

	public static void setExitCommentToggle(int toggle){
        // Only 1 turns the toggle on; 0, 2 or -1 all store false.
        if(toggle==1)
            PreferenceStore.putBooleanPref("sp_exit_comment_toggle",true);
        else
            PreferenceStore.putBooleanPref("sp_exit_comment_toggle",false);
    }

    public static boolean isExitCommentToggle(){
        return PreferenceStore.getBooleanPref("sp_exit_comment_toggle", false);
    }




	public static int getOpenCount(){
        return PreferenceStore.getIntPref("sp_app_open_count", 0);
    }


    public static void setExitCommentFlag(boolean value){
        PreferenceStore.putBooleanPref("sp_exit_comment_flag", value);
    }


    public static boolean isExitCommentFlag(){
        return PreferenceStore.getBooleanPref("sp_exit_comment_flag", false);
    }


	/**
     * 每次打开app增加count计数，如果count为100，则多次count为100，不增加计数
     *
     */
    public static void incrementOpenCount(){
        // Read, increment, write: 99 becomes 100 but 100 stays 100, and the value is rewritten on
        // every call, even at the cap.
        int count=PreferenceStore.getIntPref("sp_app_open_count",0);
        if(count<100)
            count=count+1;
        PreferenceStore.putIntPref("sp_app_open_count", count);
    }

   
    public static void setInstallDate(int date) {
        PreferenceStore.putIntPref("sp_app_install_date", date);
    }

    
    public static int getInstallDate() {
        return PreferenceStore.getIntPref("sp_app_install_date", 0);
    }
}
