/*
 * Shows the detail page of one recorded activity. onCreateView reads the start and end time parts
 * from the host Intent, fills the summary text views from static fields of SportDetailActivity,
 * and sorts the heart-rate samples into five zones, each shown as a percentage and a colored bar.
 * Tapping the step-length label or its icon opens a dialog for a new step length. Each edit
 * recomputes distance and pace live through the TextWatcher. Confirming recomputes the distance,
 * sends it to the server, and on success writes it to the local history database. onResume
 * refreshes the step-length label, and the two share methods capture the whole ScrollView as an
 * image.
 */
package com.melrotro.android.vibyte.ui.sport;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.database.HistoryDataManager;
import com.melrotro.android.vibyte.database.TodayDataManager;
import com.melrotro.android.vibyte.error.ErrorReporter;
import com.melrotro.android.vibyte.screenshot.ScreenshotManager;
import com.melrotro.android.vibyte.screenshot.ShareHelper;
import com.melrotro.android.vibyte.server.NetHistoryDataManager;
import com.melrotro.android.vibyte.storage.UserManager;
import com.melrotro.android.vibyte.ui.ExitHelp;
import com.melrotro.android.vibyte.ui.View.ColorBarProgress;
import com.melrotro.android.vibyte.util.MeasureHelper;
import com.melrotro.android.vibyte.util.NetworkUtils;
import com.melrotro.android.vibyte.util.TimeUtils;
import com.melrotro.android.vibyte.util.ToastUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Expects SportDetailActivity's static fields (calories, distance, totalStep, hrList, hrAvg,
 * stepAddList, stepLength, the start-time parts, activeVersion) to be set before this fragment's
 * view is created, because it only reads them.
 */
public class DetailFragment extends Fragment {
    public final static String TAG = "DetailFragment";

    ScrollView scrollView;
    TextView stepLengthTv;
    ImageView stepLengthIv;
    TextView tvHrAvarage;
    TextView tvWy;
    TextView tvNl;
    TextView tvXf;
    TextView tvZf;
    TextView tvRs;
    TextView tvStepnAvarage;
    TextView tvWithSpeedAvarage;

    /**
     * Per-zone sample counts, kept static so every instance shares them; mearsureHr resets all of
     * them, together with totalHr and count, before each pass so values never carry over.
     */
    private static int wyCount = 0;
    /**
     * Each bar gets three colors through ColorBarProgress.setBarColors in onCreateView.
     */
    private final int[] wyColors = new int[]{Color.rgb(252, 204, 202), Color.rgb(255, 133, 128), Color.rgb(253, 14, 4)};
    private static int nlCount = 0;
    private final int[] nlColors = new int[]{Color.rgb(251, 207, 196), Color.rgb(252, 149, 121), Color.rgb(250, 83, 38)};
    private static int xfCount = 0;
    private final int[] xfColors = new int[]{Color.rgb(249, 225, 181), Color.rgb(248, 188, 80), Color.rgb(246, 158, 2)};
    private static int zfCount = 0;
    private final int[] zfColors = new int[]{Color.rgb(169, 212, 201), Color.rgb(12, 212, 162), Color.rgb(2, 210, 158)};
    private static int rsCount = 0;
    private final int[] rsColors = new int[]{Color.rgb(188, 221, 238), Color.rgb(100, 193, 238), Color.rgb(2, 160, 236)};
    /**
     * totalHr sums the in-range samples and count counts them; the average shown on screen comes
     * from SportDetailActivity.hrAvg, not from totalHr.
     */
    private static int totalHr = 0;
    private static int count = 0;

    ProgressBar progressBar;
    TextView distanceTv;
    TextView caloriesTv;
    TextView totalTimeTv;
    TextView totalStepTv;
    ColorBarProgress progressWy;
    ColorBarProgress progressNl;
    ColorBarProgress progressXf;
    ColorBarProgress progressZf;
    ColorBarProgress progressRs;

    View contentView;
    TextView viewTv;
    boolean isToday;
    String datetimeStr;
    int timeStartHour, timeStartMinute, timeStartSecond;
    int timeEndHour, timeEndMinute, timeEndSecond;
    /**
     * Is -99 when the Intent has no "active_id_value" extra.
     */
    int activeId;
    TodayDataManager todayDataManager;
    HistoryDataManager historyDataManager;
    /**
     * User height, read once in onCreateView and used by the live preview in reMearsureViewData;
     * the OK handler loads the height again instead.
     */
    int heigh;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in contentView and reused if the view is created again, so the
        // lookups below bind the same widgets each time.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_detail, null);
        }
        // Any exception while reading extras or binding views is reported through ErrorReporter,
        // and the view is still returned, possibly only partly filled.
        try {
            isToday = getActivity().getIntent().getBooleanExtra("active_is_today", false);
            activeId = getActivity().getIntent().getIntExtra("active_id_value", -99);
            datetimeStr = getActivity().getIntent().getStringExtra("datetime_value");
            // Missing start or end parts default to 0, which the total-time and pace calculations
            // then treat as midnight.
            timeStartHour = getActivity().getIntent().getIntExtra("datetime_start_hour_value", 0);
            timeStartMinute = getActivity().getIntent().getIntExtra("datetime_start_minute_value", 0);
            timeStartSecond = getActivity().getIntent().getIntExtra("datetime_start_second_value", 0);
            timeEndHour = getActivity().getIntent().getIntExtra("datetime_end_hour_value", 0);
            timeEndMinute = getActivity().getIntent().getIntExtra("datetime_end_minute_value", 0);
            timeEndSecond = getActivity().getIntent().getIntExtra("datetime_end_second_value", 0);
            todayDataManager = TodayDataManager.getInstance(getActivity());
            historyDataManager = HistoryDataManager.getInstance(getActivity());
            heigh = UserManager.getInstance(getActivity()).loadUserInfo().getHeight();

            stepLengthTv = (TextView) contentView.findViewById(R.id.activiyi_detail_steplength);
            stepLengthIv = (ImageView) contentView.findViewById(R.id.activiyi_detail_steplength_iv);
            tvHrAvarage = (TextView) contentView.findViewById(R.id.activiyi_timehr_hr_average);
            tvWy = (TextView) contentView.findViewById(R.id.fragment_detail_hr_tv_wy);
            tvNl = (TextView) contentView.findViewById(R.id.fragment_detail_hr_tv_nl);
            tvXf = (TextView) contentView.findViewById(R.id.fragment_detail_hr_tv_xf);
            tvZf = (TextView) contentView.findViewById(R.id.fragment_detail_hr_tv_zf);
            tvRs = (TextView) contentView.findViewById(R.id.fragment_detail_hr_tv_rs);
            tvStepnAvarage = (TextView) contentView.findViewById(R.id.activiyi_timehr_stepn_avareage);
            tvWithSpeedAvarage = (TextView) contentView.findViewById(R.id.activiyi_timehr_withspeed_avarage);
            distanceTv = (TextView) contentView.findViewById(R.id.activiyi_detail_distance);
            caloriesTv = (TextView) contentView.findViewById(R.id.activiyi_detail_calories);
            totalTimeTv = (TextView) contentView.findViewById(R.id.activiyi_timehr_total_time);
            totalStepTv = (TextView) contentView.findViewById(R.id.activiyi_detail_total_step);
            progressWy = (ColorBarProgress) contentView.findViewById(R.id.activity_detail_progress_wy);
            progressNl = (ColorBarProgress) contentView.findViewById(R.id.activity_detail_progress_nl);
            progressXf = (ColorBarProgress) contentView.findViewById(R.id.activity_detail_progress_xf);
            progressZf = (ColorBarProgress) contentView.findViewById(R.id.activity_detail_progress_zf);
            progressRs = (ColorBarProgress) contentView.findViewById(R.id.activity_detail_progress_rs);
            progressBar = (ProgressBar) contentView.findViewById(R.id.activiti_detail_progressbar);

            progressWy.setBarColors(wyColors);
            progressNl.setBarColors(nlColors);
            progressXf.setBarColors(xfColors);
            progressZf.setBarColors(zfColors);
            progressRs.setBarColors(rsColors);

            scrollView = (ScrollView) contentView.findViewById(R.id.timehr_scrollview);

            caloriesTv.setText(SportDetailActivity.calories);
            distanceTv.setText(SportDetailActivity.distance);
            totalStepTv.setText(SportDetailActivity.totalStep);
            //总用时
            String dateTime = TimeUtils.formatTimeDifference(timeStartHour, timeStartMinute, timeStartSecond, timeEndHour, timeEndMinute, timeEndSecond);
            totalTimeTv.setText(dateTime);
            tvStepnAvarage.setText(SportDetailActivity.stepNAvg + "");
            // Average speed is shown only when it lies in (0, 20]; for example 6.5 is formatted by
            // formatDecimalTime, while 0, a negative value or 25 shows "-".
            if (SportDetailActivity.withspeedAvg > 0.0f && SportDetailActivity.withspeedAvg <= 20.0f) {
                tvWithSpeedAvarage.setText(TimeUtils.formatDecimalTime(SportDetailActivity.withspeedAvg) + "");
            } else {
                tvWithSpeedAvarage.setText("-");
            }
            // The icon and the label both open the step-length dialog, and only while a network is
            // connected, because confirming the dialog sends the change to the server.
            stepLengthIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtils.isNetworkConnected(getActivity())) {
                        showAlertDialog();
                    } else {
                        ToastUtil.getInstance(getActivity()).showError("没有连接网络！");
                    }
                }
            });
            stepLengthTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtils.isNetworkConnected(getActivity())) {
                        showAlertDialog();
                    } else {
                        ToastUtil.getInstance(getActivity()).showError("没有连接网络！");
                    }
                }
            });
            //计算计算心率
            mearsureHr();
        } catch (Exception e) {
            ErrorReporter.report(getActivity(), TAG, "onCreateView()", e.toString());
        }
        return contentView;
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the label shows the current SportDetailActivity.stepLength with
        // two decimals, e.g. 0.7 becomes "0.70".
        stepLengthTv.setText(decimalFormat.format(SportDetailActivity.stepLength) + "");
        super.onResume();
    }

    private void mearsureHr() {
        try {
            //计算计算心率
            if (SportDetailActivity.hrList == null || SportDetailActivity.hrList.size() == 0) {
                tvWy.setText("-");
                tvNl.setText("-");
                tvXf.setText("-");
                tvZf.setText("-");
                tvRs.setText("-");
            } else {
                // The counters are static, so they must be zeroed here or a second pass would add
                // to the previous totals.
                totalHr = 0;
                count = 0;
                wyCount = 0;
                nlCount = 0;
                xfCount = 0;
                zfCount = 0;
                rsCount = 0;
                for (Float hr : SportDetailActivity.hrList) {
                    // Samples outside 34–258 are skipped entirely, so they count neither toward
                    // the total nor toward any zone.
                    if (!(hr <= 258 && hr >= 34)) continue;
                    totalHr += hr;
                    count++;
                    // Zones are tested from high to low, so each sample lands in exactly one zone
                    // and boundary values go up, e.g. 171 counts in the top zone and 152 in the
                    // second.
                    if (hr >= 171) {//无氧心率：171-258
                        wyCount++;
                    } else if (hr >= 152) {//努力心率：152-171
                        nlCount++;
                    } else if (hr >= 133) {//心肺心率：133-152
                        xfCount++;
                    } else if (hr >= 114) {//燃脂心率：114-133
                        zfCount++;
                    } else {                    //休息心率：34-114
                        rsCount++;
                    }
                }
                // count is 0 when every sample was out of range; then all labels, the average
                // included, show "-".
                if (count != 0) {
                    tvHrAvarage.setText(SportDetailActivity.hrAvg + "");
                    // The label and the bar use the same counts: the bar's max is count and its
                    // current value is the zone count, e.g. 3 of 8 samples shows "37.5%" and fills
                    // 3/8 of the bar.
                    tvWy.setText(getFloatValue(wyCount, count) + "%");
                    progressWy.setMaxCount(count);
                    if (wyCount < count * 0.00 && wyCount != 0) {
                        wyCount = (int) (count * 0.00);
                    }
                    progressWy.setCurrentCount(wyCount);
                    // freshView redraws the bar, so it runs only after both the max and the
                    // current count are set.
                    progressWy.freshView();
                    tvNl.setText(getFloatValue(nlCount, count) + "%");
                    progressNl.setMaxCount(count);
                    if (nlCount < count * 0.00 && nlCount != 0) {
                        nlCount = (int) (count * 0.00);
                    }
                    progressNl.setCurrentCount(nlCount);
                    progressNl.freshView();
                    tvXf.setText(getFloatValue(xfCount, count) + "%");
                    progressXf.setMaxCount(count);
                    if (xfCount < count * 0.00 && xfCount != 0) {
                        xfCount = (int) (count * 0.00);
                    }
                    progressXf.setCurrentCount(xfCount);
                    progressXf.freshView();
                    tvZf.setText(getFloatValue(zfCount, count) + "%");
                    progressZf.setMaxCount(count);
                    if (zfCount < count * 0.00 && zfCount != 0) {
                        zfCount = (int) (count * 0.00);
                    }
                    progressZf.setCurrentCount(zfCount);
                    progressZf.freshView();
                    tvRs.setText(getFloatValue(rsCount, count) + "%");
                    progressRs.setMaxCount(count);
                    if (rsCount < count * 0.00 && rsCount != 0) {
                        rsCount = (int) (count * 0.00);
                    }
                    progressRs.setCurrentCount(rsCount);
                    progressRs.freshView();
                } else {
                    tvHrAvarage.setText("-");
                    tvWy.setText("-");
                    tvNl.setText("-");
                    tvXf.setText("-");
                    tvZf.setText("-");
                    tvRs.setText("-");
                }
            }
        } catch (Exception e) {
            ErrorReporter.report(getActivity(), TAG, "mearsureHr()", e.toString());
        }
    }

    /**
     * Captures the full scrolling content of scrollView, not only the visible part, and hands the
     * image to ShareHelper for sharing to a friend.
     */
    public void shareToFriend() {
        Log.e(TAG, "当前为滚动截图！");
        ShareHelper.getInstance(getActivity()).shareToFriend(ScreenshotManager.getInstance().captureScrollView(getActivity(), scrollView));
    }

    /**
     * Uses the same full ScrollView capture as shareToFriend, sent to the other ShareHelper
     * target.
     */
    public void shareToFriendsLine() {
        Log.e(TAG, "当前为滚动截图！");
        ShareHelper.getInstance(getActivity()).shareToFriendsLine(ScreenshotManager.getInstance().captureScrollView(getActivity(), scrollView));
    }

    /**
     * Returns part as a percentage of total with at most two decimals and no trailing zeros or
     * dot. For example (1,3) gives 33.333, then "33.33"; (1,2) gives "50.00", then "50." and
     * finally "50"; a zero part or total gives "0".
     */
    private String getFloatValue(int part, int total) {
        String target = "0";
        if (part != 0 && total != 0) {
            target = decimalFormat.format((part * 100) / (total * 1.0f));
            // The zeros are trimmed only when a dot is present, so a whole number such as "100"
            // never loses its own zeros.
            if (target.indexOf(".") > 0) {
                //正则表达
                target = target.replaceAll("0+?$", "");//去掉多余的0
                target = target.replaceAll("[.]$", "");//如最后一位是.则去掉
            }
        }
        return target;
    }

    /**
     * Shows the dialog, then sets the same layout as the window content, so the widgets below are
     * looked up on the dialog only after show() and come from the layout that is on screen.
     */
    private void showAlertDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setView(LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog_set_steplength, null));
        alertDialog.show();
        alertDialog.getWindow().setContentView(R.layout.alert_dialog_set_steplength);

        viewTv = (TextView) alertDialog.findViewById(R.id.view_look_tv);
        Button btnOk = (Button) alertDialog.findViewById(R.id.btn_ok);
        Button btnCancel = (Button) alertDialog.findViewById(R.id.btn_cancel);
        final EditText editText = (EditText) alertDialog.findViewById(R.id.et_content);
        // The watcher is added before setText, so writing the current step length already triggers
        // one recompute and fills viewTv.
        editText.addTextChangedListener(textWatcher);
        editText.setText(SportDetailActivity.stepLength + "");
        editText.setHint("单位:米");
        editText.setHintTextColor(Color.GRAY);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = editText.getText().toString();
                // Blank input sets an error on the field and keeps the dialog open.
                if (isNullEmptyBlank(content)) {
                    editText.setError("步幅不能为空");
                } else {
                    // The dialog closes before parsing, so non-numeric input ends in the catch
                    // below: it is reported and an error toast appears, and the dialog is already
                    // gone.
                    alertDialog.dismiss();
                    try {
                        //重新计算
                        final float newStepLength = Float.parseFloat(content);
                        // Only activities whose version is 3 can have their step length changed;
                        // any other version shows a toast and nothing is sent.
                        if (SportDetailActivity.activeVersion == 3) {
                            int userHeight = UserManager.getInstance(getActivity()).loadUserInfo().getHeight();
                            int allSteps = SportDetailActivity.stepAddList.size();
                            int freq;
                            int step;
                            // MeasureHelper is a shared singleton that keeps state. reset clears
                            // it, then each per-interval step count in stepAddList is pushed in
                            // order to get freq. The result of computeCalories is summed as
                            // distance, and dividing by 1000 gives km.
                            MeasureHelper.getInstance().reset();
                            float totalDis = 0f;
                            for (int i = 0; i < allSteps; i++) {
                                step = SportDetailActivity.stepAddList.get(i).intValue();
                                freq = MeasureHelper.getInstance().pushHeartRate(step);
                                Log.e(TAG, "================> 解析-无GPS : 步数 = " + step + "           步频 = " + freq);
                                float dis = MeasureHelper.getInstance().computeCalories(newStepLength, userHeight, step, freq);
                                totalDis += dis;
                            }
                            final float km = totalDis / 1000;
                            // The progress bar stays visible while the server update runs, and
                            // every callback path below hides it again.
                            progressBar.setVisibility(View.VISIBLE);
                            // The record is identified by the user's account and the activity's
                            // start date and time parts; the new step length and the km value with
                            // two decimals are sent with it.
                            NetHistoryDataManager.getInstance(getActivity()).updateActiveStepLength(UserManager.getInstance(getActivity()).loadUserInfo().getAccount(),
                                    SportDetailActivity.startYear, SportDetailActivity.startMonth, SportDetailActivity.startDay,
                                    SportDetailActivity.startHour, SportDetailActivity.startMinute, SportDetailActivity.startSecond,
                                    newStepLength, decimalFormat.format(km), new NetHistoryDataManager.SynchronizeCallback() {
                                        @Override
                                        public void onStart() {

                                        }

                                        @Override
                                        public void onSuccess(Object object) {
                                            Log.e(TAG, "修改成功：" + object.toString());
                                            // A reply counts as success when its text contains
                                            // "success" or "false:no data". Only then is the local
                                            // history row with the same start-time parts updated,
                                            // and a dialog offers to close the screen now.
                                            if (object.toString().contains("success") || object.toString().contains("false:no data")) {
                                                progressBar.setVisibility(View.GONE);
                                                //更新本地数据库
                                                HistoryDataManager.getInstance(getActivity()).updateActiveStepLength2(SportDetailActivity.startYear, SportDetailActivity.startMonth, SportDetailActivity.startDay,
                                                        SportDetailActivity.startHour, SportDetailActivity.startMinute, SportDetailActivity.startSecond, newStepLength, decimalFormat.format(km));
                                                ExitHelp.showConfirmDialog(getActivity(), "提示", "步幅修改成功，下次进入生效！",
                                                        "立即退出", "继续查看", new ExitHelp.OnExitEvent() {
                                                            @Override
                                                            public void onExitOk() {
                                                                // Closes the host activity when the user chooses to
                                                                // exit now.
                                                                getActivity().finish();
                                                            }

                                                            @Override
                                                            public void onExitCancel() {

                                                            }
                                                        });

                                            } else {
                                                progressBar.setVisibility(View.GONE);
                                                ToastUtil.getInstance(getActivity()).showError("修改失败!");
                                            }
                                        }

                                        @Override
                                        public void onFailure(String message) {
                                            progressBar.setVisibility(View.GONE);
                                            ToastUtil.getInstance(getActivity()).showError("修改失败!");
                                        }
                                    });
                        } else {
                            ToastUtil.getInstance(getActivity()).showError("此活动不支持修改步幅！");
                        }
                    } catch (Exception e) {
                        ErrorReporter.report(getActivity(), TAG, "->showAlertDialog()", e.toString());
                        ToastUtil.getInstance(getActivity()).showError("设置失败！");
                    }
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Formats with two decimals and at least one integer digit, using the default locale's
     * symbols; e.g. 0.5 becomes "0.50" and 1.234 becomes "1.23".
     */
    DecimalFormat decimalFormat = new DecimalFormat("##0.00");
    /**
     * Returns true for null, empty or whitespace-only text.
     */
    private static boolean isNullEmptyBlank(String value) {
        if (null == value || "".equals(value) || "".equals(value.trim())) {
            return true;
        } else return false;
    }

    /**
     * Live preview for the dialog: it recomputes distance from stepAddList the same way the OK
     * handler does, but with the stored height and without the version check, and writes the
     * result into viewTv. A step length of 0 leaves the preview unchanged.
     */
    private void reMearsureViewData(float newStepLength) {
        //重新计算
        if (newStepLength != 0) {
            int allSteps = SportDetailActivity.stepAddList.size();
            int freq;
            int step;
            MeasureHelper.getInstance().reset();
            float totalDis = 0f;
            for (int i = 0; i < allSteps; i++) {
                step = SportDetailActivity.stepAddList.get(i).intValue();
                freq = MeasureHelper.getInstance().pushHeartRate(step);
                float dis = MeasureHelper.getInstance().computeCalories(newStepLength, heigh, step, freq);
                totalDis += dis;
            }
            // The value is rounded to two decimals with Locale.ROOT so that it uses a "." that
            // parseFloat can read back. The rounded value decides the branch below, e.g. 0.004 km
            // becomes 0 and only the distance is shown.
            float km = Float.parseFloat(new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.ROOT)).format(totalDis / 1000));
            Log.e(TAG, "================> 距离 = " + km);
            if(km != 0) {
                // Pace is minutes per km, found as the seconds from start to end divided by 60 and
                // then by km; for example 1800 s over 5 km gives 6.0, which is formatted by
                // formatDecimalTime.
                float paceTime = TimeUtils.secondsDifference(timeStartHour, timeStartMinute, timeStartSecond, timeEndHour, timeEndMinute, timeEndSecond);
                paceTime = (paceTime / 60.0f) / km;
                viewTv.setText("距离：" + decimalFormat.format(totalDis / 1000) + "  " + "配速：" + TimeUtils.formatDecimalTime(paceTime));
            }else{
                viewTv.setText("距离：" + decimalFormat.format(totalDis / 1000));
            }
        }
    }

    /**
     * Only onTextChanged does any work; the other two callbacks just log.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.d("TAG", "beforeTextChanged--------------->");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // This runs on every edit. Empty text, a single space and text that is not a number
            // are skipped; other text is parsed as a float.
            if (s != null) {
                String strContent = s.toString();
                if (!strContent.equals("") && !strContent.equals(" ")) {
                    float newStepLength;
                    try {
                        newStepLength = Float.parseFloat(strContent);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    reMearsureViewData(newStepLength);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.d("TAG", "afterTextChanged--------------->");
        }
    };

}
