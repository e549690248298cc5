/*
 * Counts today's charge records of three types on a background thread and shows them, together
 * with today's month and day, in a ChargeFragment's views. doInBackground delegates to
 * loadStatsInBackground, and onPostExecute passes the array to showStats, which does nothing once
 * the fragment's viewCreated flag is false.
 */
package com.beldelin.dodo.ui;

import android.os.AsyncTask;

import com.beldelin.dodo.analytics.TimeUtils;
import com.beldelin.dodo.database.RecordHelper;
import com.beldelin.util.AppContext;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ChargeStatsTask extends AsyncTask<Integer, Integer, Integer[]>
{
    final ChargeFragment fragment;

    public ChargeStatsTask(ChargeFragment f)
    {
        fragment = f;
    }

    @Override
    protected void onPreExecute()
    {

    }

    @Override
    protected Integer[] doInBackground(Integer... params)
    {

        return loadStatsInBackground(params);
    }

    protected Integer[] loadStatsInBackground(Integer[] param)
    {

        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so March is 2 and becomes 3 here.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
        String dateString = sf.format(c.getTime());
        // The record types map as follows: 0 goes to overCountText, 1 to fullCountText and 2 to
        // normalCountText. The array order abnormal, full, normal, month, day must match the
        // indexes used in showStats.
        int abnormal = RecordHelper.countByDateAndType(AppContext.getContext(),
                dateString, String.valueOf(0));
        int full = RecordHelper.countByDateAndType(AppContext.getContext(),
                dateString, String.valueOf(1));
        int normal = RecordHelper.countByDateAndType(AppContext.getContext(),
                dateString, String.valueOf(2));
        return new Integer[] { abnormal, full, normal, month, day };

    }

    @Override
    protected void onPostExecute(Integer result[])
    {

        showStats(result);
    }

    protected void showStats(Integer[] stats)
    {

        // 页面销毁了就不更新
        if (!fragment.viewCreated)
        {
            return;
        }
        fragment.overCountText.setText(String.valueOf(stats[0]));
        fragment.fullCountText.setText(String.valueOf(stats[1]));
        fragment.normalCountText.setText(String.valueOf(stats[2]));
        fragment.monthText.setText(TimeUtils.getMonthAbbreviation(stats[3]));
        fragment.dayText.setText(String.valueOf(stats[4]));
    }
}
