/*
 * Drives a battery screen from DeviceMonitor callbacks. onActivityCreated binds the title and
 * views, then starts a ChargeStatsTask for today's record counts. onResume clears lastBatteryLevel
 * and lastPlugType and registers batteryListener; onPause unregisters it and stops the wave. Each
 * callback updates the status text and charge panel, and redraws the wave and level text only when
 * the percent changes. updateChargeState flips recordFlipper between the counts (child 0) and the
 * charging steps (child 1) on a plug change, then maps the percent to one of three phases;
 * lastPhase keeps each phase to one log entry per charge.
 */
package com.beldelin.dodo.ui;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.easy.battery.doctor.R;
import com.beldelin.dodo.analytics.DisplayUtils;
import com.beldelin.dodo.analytics.EventLogger;
import com.beldelin.dodo.battery.BatteryRecord;
import com.beldelin.dodo.core.BatteryListener;
import com.beldelin.dodo.core.DeviceMonitor;
import com.beldelin.dodo.database.TestOperRecordDataManager;
import com.beldelin.dodo.stats.BatteryStatus;
import com.beldelin.dodo.ui.theme.ThemeManager;
import com.beldelin.dodo.ui.view.BillowView;
import com.beldelin.dodo.ui.view.TitleButtonListener;
import com.beldelin.dodo.ui.view.TitleView;
import com.beldelin.util.AppContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Charge screen: battery level as a wave and text, plug status with remaining time, a three-step
 * charging bar while plugged, and today's charge record counts while unplugged. Battery updates
 * arrive only between onResume and onPause.
 */
public class ChargeFragment extends AnimatedFragment implements View.OnClickListener
{
    private TitleView titleView;

    /**
     * Package-private and assigned in initViews, not in onCreateView, whose local variable of the
     * same name only adjusts margins.
     */
    BillowView billowView;

    private TextView levelText;

    private TextView statusText;

    private TextView suggestText;

    private LinearLayout remainHourView;

    private TextView remainHourText;

    private TextView remainMinuteText;

    private ViewFlipper recordFlipper;

    private LinearLayout remainView;

    private ImageView leftIcon;

    private ImageView midIcon;

    private ImageView rightIcon;

    private ProgressBar chargeProgress;

    private ProgressBar rotateProgress;

    /**
     * These date and count views are package-private so that ChargeStatsTask can write today's
     * counts into them from onPostExecute.
     */
    TextView monthText;

    TextView dayText;

    TextView fullCountText;

    TextView normalCountText;

    TextView overCountText;

    private View leftIconView;

    private View midIconView;

    private View rightIconView;

    private TextView speedText;

    private TextView continuousText;

    private TextView trickleText;

    private TextView tipText1;

    private TextView tipText2;

    /**
     * Because -1 never equals a percent, the first callback after onResume always redraws the wave
     * and level text.
     */
    int lastBatteryLevel = -1;															// 上一次电池电量，用于过滤重复广播

    /**
     * -1 marks the first callback after onResume: updateChargeState then switches the flipper
     * without animation and logs no start or end of charge.
     */
    private int lastPlugType = -1;															// 上一次充电状态

    /**
     * onResume does not reset this, so a phase already logged before a pause is not logged again
     * after resume unless the plug state changes.
     */
    private int lastPhase = -1;															// 上一次充电阶段，用于记录log

    /**
     * Registered only between onResume and onPause, so every callback runs while the views bound
     * in initViews are live.
     */
    private BatteryListener batteryListener = new BatteryListener()
    {

        @Override
        public void onBatteryChanged(BatteryStatus status)
        {

            // The wave parameters are set on every callback, even when the percent is unchanged,
            // so the wave follows a plug change at once.
            if (DeviceMonitor.getInstance().isCharging())
            {
                // 充电时使用更强的波浪参数
                billowView.setWaveParams(4.0f, 0.05f, -1, 0);
            }else {
                billowView.setWaveParams(1.0f, 0.02f, -1, 0);
            }
            // Status text and charge panel run on every callback because the plug state can change
            // while the percent stays the same.
            updateStatusText(status);
            updateChargeState(status);

            // Only a changed percent reaches the redraw, which keeps repeated callbacks at the
            // same level from restarting the wave.
            if (!(lastBatteryLevel == status.percent))
            {
                updateBillow(status);

                updateLevelText(status);

                // 更新最近一次电池电量信息
                lastBatteryLevel = status.percent;
            }

        }

        @Override
        public boolean isLevelOnly()
        {

            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view has no parent; the billow's margins are then copied from the
        // wave_cover drawable's top and bottom padding, so the wave fills only the area inside
        // that padding.
        View view = inflater.inflate(R.layout.main_fragment_charge, null);
        final BillowView billowView = (BillowView)view.findViewById(R.id.billow_view);
        final Drawable waveCover=getResources().getDrawable(R.drawable.wave_cover);
        Rect rect =new Rect();
        waveCover.getPadding(rect);
        // The cast assumes the BillowView's parent in this layout is a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)billowView.getLayoutParams();
        layoutParams.topMargin = rect.top;
        layoutParams.bottomMargin = rect.bottom;
        billowView.setLayoutParams(layoutParams);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {

        // The steps need getView(), which is set only after onCreateView returns; loadStats comes
        // last so that the count views the task fills are already bound.
        super.onActivityCreated(savedInstanceState);

        initTitle(getView());

        initViews();
        // 加载统计数据
        loadStats();
    }

    private void initViews()
    {

        ViewGroup view = (ViewGroup)getView();
        remainView = (LinearLayout)view.findViewById(R.id.remainview);
        billowView = (BillowView)view.findViewById(R.id.billow_view);
        levelText = (TextView)view.findViewById(R.id.level_tv);
        ThemeManager.getInstance().applyFont(levelText, "Gotham-Medium.ttf");
        statusText = (TextView)view.findViewById(R.id.status_tv);
        remainHourView = (LinearLayout)view.findViewById(R.id.remain_hour_view);
        suggestText = (TextView)view.findViewById(R.id.suggest_tv);
        remainHourText = (TextView)view.findViewById(R.id.remain_hour_tv);
        remainMinuteText = (TextView)view.findViewById(R.id.remain_minute_tv);
        monthText = (TextView)view.findViewById(R.id.month);
        dayText = (TextView)view.findViewById(R.id.day);
        fullCountText = (TextView)view.findViewById(R.id.charge_full_count);
        normalCountText = (TextView)view.findViewById(R.id.charge_normal_count);
        overCountText = (TextView)view.findViewById(R.id.charge_over_count);
        speedText = (TextView)view.findViewById(R.id.charge_speed_txt);
        continuousText = (TextView)view.findViewById(R.id.charge_continuous_txt);
        trickleText = (TextView)view.findViewById(R.id.charge_trickle_txt);
        tipText1 = (TextView)view.findViewById(R.id.charge_tips_txt1);
        tipText2 = (TextView)view.findViewById(R.id.charge_tips_txt2);

        // 获取ViewFlipper
        recordFlipper = (ViewFlipper)view.findViewById(R.id.chage_record_flipper);
        // The step icons, the tap areas and both progress bars sit inside the flipper's charging
        // child, so they are looked up from recordFlipper.
        leftIcon = (ImageView)recordFlipper.findViewById(R.id.charge_left_icon);
        midIcon = (ImageView)recordFlipper.findViewById(R.id.charge_mid_icon);
        rightIcon = (ImageView)recordFlipper.findViewById(R.id.charge_right_icon);
        leftIconView = recordFlipper.findViewById(R.id.charge_left_icon_view);
        midIconView = recordFlipper.findViewById(R.id.charge_mid_icon_view);
        rightIconView = recordFlipper.findViewById(R.id.charge_right_icon_view);
        chargeProgress = (ProgressBar)recordFlipper.findViewById(R.id.charge_progress);
        rotateProgress = (ProgressBar)recordFlipper.findViewById(R.id.chage_rotate_progress);

        // Every registered view routes to onClick, which puts the matching topic and tip into
        // tipText1 and tipText2.
        fullCountText.setOnClickListener(this);
        normalCountText.setOnClickListener(this);
        leftIconView.setOnClickListener(this);
        midIconView.setOnClickListener(this);
        rightIconView.setOnClickListener(this);
        // The full-charge tip is the default shown until a charging phase or a tap replaces it.
        tipText1.setText(R.string.full_charge);
        tipText2.setText(R.string.full_charge_tips);
        overCountText.setOnClickListener(this);
    }

    @Override
    public void onDestroyView()
    {

        // onPause has already unregistered batteryListener by this point, so no callback uses the
        // references cleared here.
        super.onDestroyView();
        titleView = null;

        billowView = null;
        levelText = null;
        statusText = null;
        suggestText = null;
        remainHourText = null;
        remainMinuteText = null;
        recordFlipper = null;
        remainView = null;
        leftIcon = null;
        midIcon = null;
        rightIcon = null;
        chargeProgress = null;
        rotateProgress = null;
        dayText = null;
        monthText = null;
        fullCountText = null;
        normalCountText = null;
        overCountText = null;
    }

    @Override
    public void onResume()
    {

        super.onResume();
        // Resetting both markers makes the first callback after a resume redraw the level and
        // treat the plug state as initial; that callback also calls loadStats, because the plug
        // value then differs from -1.
        lastBatteryLevel = -1;
        lastPlugType = -1;
        DeviceMonitor.getInstance().registerBatteryListener(batteryListener);
    }

    @Override
    public void onPause()
    {

        super.onPause();
        // Unregistering here pairs with the registration in onResume, so no battery callback
        // touches the views while paused.
        DeviceMonitor.getInstance().unregisterBatteryListener(batteryListener);
        // The wave is restarted only from updateBillow, which the first callback after resume
        // reaches because lastBatteryLevel was reset.
        billowView.stop();
    }

    /**
     * Places the spinner over step number phase by setting its left margin to phase ×
     * (progressWidth + margin). For example, with width 100 and gap 350, phase 2 gives 900. Phase
     * 3 or above hides it.
     */
    private void updateRotateProgress(int progressWidth, int margin, int phase)
    {

        if (phase < 3)
        {
            if (rotateProgress.getVisibility() != View.VISIBLE)
            {
                rotateProgress.setVisibility(View.VISIBLE);
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rotateProgress.getLayoutParams();
            int leftMargin = 0;
            if (phase == 0)
            {
                leftMargin = 0;
            }else if (phase == 1)
            {
                leftMargin = progressWidth + margin;
            }else
            {
                leftMargin = (progressWidth + margin) * 2;
            }

            params.leftMargin = leftMargin;
            rotateProgress.setLayoutParams(params);
        }else
        {
            if (rotateProgress.getVisibility() != View.GONE)
            {
                rotateProgress.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 更新充电信息
     *
     * @param phase 充电阶段
     */
    private void updateChargeTips(int phase)
    {

        // Step labels are coloured cumulatively: phase n colours labels 0 to n and greys the later
        // ones, as a new charge starts them. Any other phase leaves everything unchanged.
        if (phase == 0)
        {
            // This runs on every plugged callback, so a tip chosen by tapping in onClick lasts
            // only until the next battery update.
            tipText1.setText(R.string.speed_charging);
            tipText2.setText(R.string.speed_charging_tips);
            speedText.setTextColor(getResources().getColor(R.color.charge_setp_txt_color));
            continuousText.setTextColor(getResources().getColor(R.color.toggle_title_grey));
            trickleText.setTextColor(getResources().getColor(R.color.toggle_title_grey));
        }else if (phase == 1)
        {
            tipText1.setText(R.string.continuous_charging);
            tipText2.setText(R.string.continuous_charging_tips);
            speedText.setTextColor(getResources().getColor(R.color.charge_setp_txt_color));
            continuousText.setTextColor(getResources().getColor(R.color.charge_setp_txt_color));
            trickleText.setTextColor(getResources().getColor(R.color.toggle_title_grey));
        }else if (phase == 2)
        {
            tipText1.setText(R.string.trickle_charging);
            tipText2.setText(R.string.trickle_charging_tips);
            speedText.setTextColor(getResources().getColor(R.color.charge_setp_txt_color));
            continuousText.setTextColor(getResources().getColor(R.color.charge_setp_txt_color));
            trickleText.setTextColor(getResources().getColor(R.color.charge_setp_txt_color));
        }

    }

    /**
     * 更新充电步骤区域
     *
     * @param level 当前电量
     * @param isLast 充电完成时最右侧状态需要特殊处理
     */
    private void updateChargeSteps(int level, boolean isLast)
    {

        // Below 80, only the left icon shows, with no circle. From 80 to 99, the left icon gets a
        // green circle and the mid icon appears. At 100, all three show. At 85, for example, the
        // left is green, the mid has no circle and the right stays hidden. Hidden icons use
        // INVISIBLE, not GONE, so they keep their space in the layout.
        if (level < 80)
        {
            if (leftIcon.getVisibility() != View.VISIBLE)
            {
                leftIcon.setVisibility(View.VISIBLE);
            }
            if (midIcon.getVisibility() != View.INVISIBLE)
            {
                midIcon.setVisibility(View.INVISIBLE);
            }
            if (rightIcon.getVisibility() != View.INVISIBLE)
            {
                rightIcon.setVisibility(View.INVISIBLE);
            }
            leftIcon.setBackgroundResource(R.drawable.transparent);
            leftIcon.setImageResource(R.drawable.charge_step_left_icon);
        }else if (level < 100)
        {
            if (leftIcon.getVisibility() != View.VISIBLE)
            {
                leftIcon.setVisibility(View.VISIBLE);
            }
            if (midIcon.getVisibility() != View.VISIBLE)
            {
                midIcon.setVisibility(View.VISIBLE);
            }
            if (rightIcon.getVisibility() != View.INVISIBLE)
            {
                rightIcon.setVisibility(View.INVISIBLE);
            }
            leftIcon.setBackgroundResource(R.drawable.charge_step_green_circle);
            leftIcon.setImageResource(R.drawable.charge_step_left_icon);
            midIcon.setBackgroundResource(R.drawable.transparent);
            midIcon.setImageResource(R.drawable.charge_step_mid_icon);
        }else
        {
            if (leftIcon.getVisibility() != View.VISIBLE)
            {
                leftIcon.setVisibility(View.VISIBLE);
            }
            if (midIcon.getVisibility() != View.VISIBLE)
            {
                midIcon.setVisibility(View.VISIBLE);
            }
            if (rightIcon.getVisibility() != View.VISIBLE)
            {
                rightIcon.setVisibility(View.VISIBLE);
            }
            leftIcon.setBackgroundResource(R.drawable.charge_step_green_circle);
            leftIcon.setImageResource(R.drawable.charge_step_left_icon);
            midIcon.setBackgroundResource(R.drawable.charge_step_green_circle);
            midIcon.setImageResource(R.drawable.charge_step_mid_icon);
            // 绿色最右图标，只有到了充电完成状态才显示为绿色
            rightIcon.setBackgroundResource(isLast ? R.drawable.charge_step_green_circle
                    : R.drawable.transparent);
            rightIcon.setImageResource(R.drawable.charge_step_right_icon);
        }

    }

    private void initTitle(View view)
    {

        titleView = (TitleView)view.findViewById(R.id.title_view);
        // The title buttons get a listener whose two callbacks are empty, so taps on them have no
        // effect here.
        titleView.setTitle(R.string.charge);

        titleView.setTitleButtonClickListener(new TitleButtonListener()
        {

            @Override
            public void onLeftButtonClick(View view)
            {

            }

            @Override
            public void onRightButtonClick(View view)
            {

            }
        });
    }

    /**
     * 更新波浪效果
     */
    private void updateBillow(BatteryStatus status)
    {
        // The wave height follows the percent. It runs below 100 and stops at 100. At 20 or less
        // it uses the low colour array, so 20 is low and 21 is normal.
        int percent = status.percent;
        billowView.setProgress(percent);
        if (percent == 100)
        {
            // 充满电时停止波浪动画
            billowView.stop();
        }else
        {
            billowView.start();
        }
        if (percent <= 20)
        {
            int[] lowColor = getResources().getIntArray(R.array.billow_fg_colors_low);
            billowView.setFgColors(lowColor);
        }else
        {
            int[] normalColor = getResources().getIntArray(R.array.billow_fg_colors);
            billowView.setFgColors(normalColor);
        }
    }

    /**
     * 更新电量文本
     */
    private void updateLevelText(BatteryStatus status)
    {

        SpannableString ss = new SpannableString("%");
        ss.setSpan(new RelativeSizeSpan(0.5f), 0, 1, 0);
        // 百分号始终缩小显示，充满时数字"100"也缩小显示
        if (status.percent == 100)
        {
            // The 0.8 span covers all three characters of "100", and the 0.5 span covers the
            // single "%".
            SpannableString link = new SpannableString("100");
            link.setSpan(new RelativeSizeSpan(0.8f), 0, 3, 0);
            levelText.setText(TextUtils.concat(link, ss));
        }else
        {
            levelText.setText(TextUtils.concat(status.percent + "", ss));
        }
    }

    /**
     * 更新充电状态的手机是否已经插入充电线，显示相关额文字提示
     */
    private void updateStatusText(BatteryStatus status)
    {
        if (status.isPlugged())
        {
            if (statusText.getVisibility() != View.VISIBLE)
            {
                statusText.setVisibility(View.VISIBLE);
            }
            // 处于充电状态时，显示剩余时间信息
            if (status.percent < 100)
            {
                // The estimate is split into whole hours and leftover minutes. For example, 135
                // gives 2 and 15, and 45 gives 0 and 45, which hides the hour view and shows only
                // the minutes.
                int remainingTime = BatteryRecord.estimateRemainingMinutes(status.percent,
                        status.plugged);
                int hour = remainingTime / 60;
                int minute = remainingTime % 60;
                // 小字体的时间单元
                SpannableString hourUnit = new SpannableString("h");
                SpannableString minuteUnit = new SpannableString("m");
                hourUnit.setSpan(new RelativeSizeSpan(0.4f), 0, 1, 0);
                minuteUnit.setSpan(new RelativeSizeSpan(0.4f), 0, 1, 0);

                suggestText.setText(R.string.charge_remaining);
                if (remainView.getVisibility() != View.VISIBLE)
                {
                    remainView.setVisibility(View.VISIBLE);
                }
                // 不足一小时时隐藏小时显示区域
                if (hour > 0)
                {
                    remainHourView.setVisibility(View.VISIBLE);
                }else
                {
                    remainHourView.setVisibility(View.GONE);
                }
                remainHourText.setText(hour + "");
                remainMinuteText.setText(minute + "");
                statusText.setText(R.string.charging);
            }else if (status.percent == 100)
            {
                // 充电完成，显示充电完成信息
                suggestText.setText(R.string.charging_complete_suggest);
                if (remainView.getVisibility() != View.GONE)
                {
                    remainView.setVisibility(View.GONE);
                }
                statusText.setText(R.string.charging_complete);
            }
        }else
        {
            // Unplugged suggestions by percent: 30 or less is low, 31 to 49 is normal, and 50 or
            // more is high. For example, 30 gives low, 45 gives normal and 50 gives high.
            if (status.percent <= 30)
            {
                suggestText.setText(R.string.charging_suggest_low);
            }else if (status.percent < 50)
            {
                suggestText.setText(R.string.charging_suggest_normal);
            }else
            {
                suggestText.setText(R.string.charging_suggest_high);
            }
            if (remainView.getVisibility() != View.GONE)
            {
                remainView.setVisibility(View.GONE);
            }
            if (statusText.getVisibility() != View.GONE)
            {
                statusText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 根据充电状态对充电记录区域进行切换
     */
    private void updateChargeState(BatteryStatus status)
    {
        // Everything in this block runs only when the plug value differs from the previous
        // callback's value, or on the first callback after resume.
        if (lastPlugType != status.plugged)
        {
            // 充电状态发生变化时，重新加载充电相关统计
            // Posted to the main handler behind the ended charge's record, which BatteryRecord (a
            // listener notified earlier) posts there, so the reload counts it.
            DisplayUtils.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    loadStats();
                }
            });
            String chargeType = "";
            if (lastPlugType == -1)
            {
                // Activity初始化时状态判断记录,不需要动画效果
                recordFlipper.setInAnimation(null);
                recordFlipper.setOutAnimation(null);
            }else
            {
                if (status.isPlugged())
                {
                    // Clearing lastPhase makes the new charge log its first phase even if it
                    // matches the phase the last charge ended in.
                    lastPhase = -1;
                    if (status.isNotAcPower())
                    {
                        chargeType = "usb";
                    }else
                    {
                        chargeType = "electric power";
                    }
                    int record = status.percent;
                    // Levels of 10 or more are rounded down to tens before logging: 47 is sent as
                    // 40. Levels below 10 are sent as they are, so 7 stays 7.
                    if (record >= 10)
                    {
                        // 10%显示一个分段
                        record = (record / 10 * 10);
                    }
                    // 开始充电
                    Map<String,String> param = new HashMap<String,String>();
                    param.put("type", chargeType);
                    param.put("battery", String.valueOf(record));
                    EventLogger.logEventWithParams(true, "broadcast_charge",param);
                    recordFlipper.setInAnimation(getActivity(), R.anim.slide_right_in);
                    recordFlipper.setOutAnimation(getActivity(), R.anim.slide_left_out);
                    // 记录开始充电的操作log
                    TestOperRecordDataManager.recordStatus(AppContext.getContext(),
                            "[broadcast_charge]start charge",
                            2);
                }else
                {
                    // 充电结束时恢复满充提示
                    tipText1.setText(R.string.full_charge);
                    tipText2.setText(R.string.full_charge_tips);
                    // 记录结束充电的操作log
                    recordFlipper.setInAnimation(getActivity(), R.anim.slide_left_in);
                    recordFlipper.setOutAnimation(getActivity(), R.anim.slide_right_out);
                    TestOperRecordDataManager.recordStatus(AppContext.getContext(),
                            "[broadcast_charge]end charge",
                            2);

                }
            }
            // The displayed-child checks keep showNext and showPrevious from moving past the
            // target child, for example on the first callback when the flipper already shows child
            // 0.
            if (status.isPlugged())
            {
                // 显示到充电显示区域
                if (recordFlipper.getDisplayedChild() != 1)
                {
                    recordFlipper.showNext();
                }
            }else
            {
                // 充电结束后显示最新一次充电记录
                if (recordFlipper.getDisplayedChild() != 0)
                {
                    recordFlipper.showPrevious();
                }
            }
        }
        // 更新最后一次充电状态
        lastPlugType = status.plugged;
        if (status.isPlugged())
        {
            // 充电状态显示进度圈
            Resources resources = getResources();
            int percent = status.percent;
            // Progress values are percentages of totalWidth, the screen width minus both side
            // margins. marginWidth is half the width left after three steps, used as the gap
            // between steps. For example, a 1080 screen with 40 margins gives a total of 1000. A
            // step of 100 then gives progressStep 10, marginWidth (1000 − 300) × 0.5 = 350 and
            // marginStep 35.
            int stepWidth = resources.getDimensionPixelSize(R.dimen.charge_step_progress_height);
            int marginH = resources.getDimensionPixelSize(R.dimen.charge_progress_hor_margin);
            int screenWidth = DisplayUtils.getScreenWidth(getActivity());
            int totalWidth = screenWidth - marginH * 2;
            float progressStep = (float)stepWidth / (float)totalWidth * 100;
            int marginWidth = (int)((totalWidth - 3 * stepWidth) * 0.5f);
            float marginStep = (float)marginWidth / (float)totalWidth * 100;
            // The phases by percent are: below 80 is phase 0, 80 to 99 is phase 1, and 100 is
            // phase 2. Each is logged only when it differs from lastPhase.
            if (percent < 80)
            {
                // 加速充电
                if (lastPhase != 0)
                {
                    TestOperRecordDataManager.recordStatus(AppContext.getContext(),
                            "[broadcast_charge]speed",
                            2);
                    EventLogger.logEventWithParam(true, "broadcast_charge", "phrase",
                            "speed");
                }
                // The bar fills the first step and moves across the first gap in proportion to
                // percent out of 80. With the numbers above, 40% gives 10 + 35 × 0.5 = 27.5, and
                // the + 0.5 rounds that to 28.
                float progress = progressStep + marginStep * (percent / 80.0f);
                updateChargeSteps(percent, false);
                chargeProgress.setProgress((int)(progress + 0.5f));
                updateRotateProgress(stepWidth, marginWidth, 0);
                updateChargeTips(0);
                lastPhase = 0;
            }else if (percent < 100)
            {
                // 持续充电
                if (lastPhase != 1)
                {
                    TestOperRecordDataManager.recordStatus(AppContext.getContext(),
                            "[broadcast_charge]continuous",
                            2);
                    EventLogger.logEventWithParam(true, "broadcast_charge", "phrase",
                            "continuous");
                }
                // The bar covers two steps and one gap, then moves across the second gap over 80
                // to 100. With the numbers above, 90% gives 20 + 35 × 1.5 = 72.5, which rounds to
                // 73.
                float progress = progressStep * 2 + marginStep * (1 + ((percent - 80) / 20.0f));
                updateChargeSteps(percent, false);
                chargeProgress.setProgress((int)(progress + 0.5f));
                updateRotateProgress(stepWidth, marginWidth, 1);
                updateChargeTips(1);
                lastPhase = 1;
            }else
            {
                // 涓流充电
                if (lastPhase != 2)
                {
                    TestOperRecordDataManager.recordStatus(AppContext.getContext(),
                            "[broadcast_charge]trickle",
                            2);
                    EventLogger.logEventWithParam(true, "broadcast_charge", "phrase",
                            "trickle");
                }
                updateChargeTips(2);
                // When DeviceMonitor reports 3, the right step gets its green circle,
                // updateRotateProgress receives phase 3 and hides the spinner, and the bar stops
                // half a step short of 100: 100 − 5 = 95 above. Otherwise the spinner sits on the
                // third step and the bar reaches 2 × 35 + 2.5 × 10 = 95.
                if (DeviceMonitor.getInstance().getBatteryStatus() == 3)
                {
                    // 充满电时处理
                    trickleText.setTextColor(getResources().getColor(R.color.charge_setp_txt_color));
                    updateChargeSteps(percent, true);
                    updateRotateProgress(stepWidth, marginWidth, 3);
                    chargeProgress.setProgress(100 - (int)(progressStep * 0.5f));
                }else
                {
                    updateChargeSteps(percent, false);
                    updateRotateProgress(stepWidth, marginWidth, 2);
                    chargeProgress.setProgress((int)(marginStep * 2 + 2.5f * progressStep));
                }
                lastPhase = 2;
            }
        }
    }

    /**
     * 加载充电相关统计数据
     */
    private void loadStats()
    {

        (new ChargeStatsTask(this)).execute();

    }

    @Override
    public void onClick(View v)
    {

        // An id matching none of the cases leaves both strings empty, which blanks the tip area.
        // Tapped text stays only until updateChargeTips or a plug change rewrites it.
        String topicText = "";
        String tipsText = "";
        switch (v.getId())
        {
            case R.id.charge_left_icon_view:
                topicText = getString(R.string.speed_charging);
                tipsText = getString(R.string.speed_charging_tips);
                break;
            case R.id.charge_mid_icon_view:
                topicText = getString(R.string.continuous_charging);
                tipsText = getString(R.string.continuous_charging_tips);
                break;
            case R.id.charge_right_icon_view:
                topicText = getString(R.string.trickle_charging);
                tipsText = getString(R.string.trickle_charging_tips);
                break;
            case R.id.charge_full_count:
                topicText = getString(R.string.full_charge);
                tipsText = getString(R.string.full_charge_tips);
                break;
            case R.id.charge_normal_count:
                topicText = getString(R.string.normal_charge);
                tipsText = getString(R.string.normal_charge_tips);
                break;
            case R.id.charge_over_count:
                topicText = getString(R.string.over_charge);
                tipsText = getString(R.string.over_charge_tips);
                break;
        }
        tipText1.setText(topicText);
        tipText2.setText(tipsText);
    }
}
