/*
 * Synchronizes daily health history in both directions between the local databases and a server.
 * mergeNetHistory is the entry point. For each server day that has no local record, it downloads
 * and stores that day's motion, activities and locations. It then uploads every local day not
 * marked as synchronized, and ten seconds later it uploads activity records fetched by
 * getActiveListForSync2. Database reads, payload building and the start of each request run as
 * tasks on one single-thread executor, so they run one at a time in submission order. Each upload
 * and download is a chain in which the next request starts only in the previous request's success
 * callback, and a day is marked synchronized only when the last link succeeds.
 */
package com.melrotro.android.vibyte.server.history;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.melrotro.android.vibyte.database.HistoryDataManager;
import com.melrotro.android.vibyte.database.LocationDbManager;
import com.melrotro.android.vibyte.model.DetailedDayRecord;
import com.melrotro.android.vibyte.model.LocationRecord;
import com.melrotro.android.vibyte.model.Schedule;
import com.melrotro.android.vibyte.model.Segment;
import com.melrotro.android.vibyte.server.NetHistoryDataManager;
import com.melrotro.android.vibyte.server.netdata.NetActive;
import com.melrotro.android.vibyte.server.netdata.NetHistory;
import com.melrotro.android.vibyte.server.netdata.NetLocation;
import com.melrotro.android.vibyte.server.netdata.NetMotion;
import com.melrotro.android.vibyte.util.HistoryParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared state is the context, the single-thread executor and activityListTemp, which is used
 * only by uploadActiveData.
 */
public class HistorySynchronizer {
    final String tag = "HistorySynchronize";
    Context context;

    private static HistorySynchronizer instance;
    /**
     * Lazily creates the one shared instance. The context from the first call is kept for the life
     * of the process, and contexts passed on later calls are ignored.
     */
    public static HistorySynchronizer getInstance(Context context) {
        if(instance == null) {
            instance = new HistorySynchronizer(context);
        }
        return instance;
    }
    private HistorySynchronizer(Context context) {
        this.context = context;
        // With exactly one worker thread, queued downloads and uploads never build their payloads
        // at the same time, and the activityListTemp handoff in uploadActiveData relies on this.
        executor = Executors.newFixedThreadPool(1);
    }

    /**
     * Only entries whose date has no local record are downloaded, and each entry's own summary
     * fields become the stored day. A null or empty list skips downloading but still runs both
     * uploads, so local data is sent even when the server has nothing.
     */
    public void mergeNetHistory(String userId, List<NetHistory> netHistories){
        if(netHistories != null && netHistories.size() > 0) {
            for(NetHistory netHistory : netHistories){
                // A date that already exists locally is never downloaded again, so server data for
                // that date is not merged into it.
                if(!HistoryDataManager.getInstance(context).hasHistory(netHistory.year,netHistory.month,netHistory.day)){
                    Log.e(tag,"网络历史数据 => 本地数据库中不存在，需要保存！");
                    downloadHistory(netHistory);
                }
            }
            Log.e(tag,"网络历史数据 =<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< ");
        }

        // Upload tasks are queued on the same executor behind the download tasks. However, a
        // download stores its day only inside network callbacks, so only the start of each
        // download is ordered before the uploads.
        uploadLocalHistory(userId);

        final String userid = userId;
        // The no-argument Handler binds to the calling thread's Looper, so mergeNetHistory must be
        // called on a thread that has a Looper, or this constructor throws. After 10000 ms,
        // uploadActiveData runs on that thread and only queues its work to the executor.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                uploadActiveData(userid);
            }
        },10000);
    }

    /**
     * Reads every stored day and queues an upload for each day whose count is not 1. A count of 1
     * is used here as the synchronized mark, and saveNetHistory stores downloaded days with count
     * 1 so they are not sent back. A null or empty result only logs.
     */
    public void uploadLocalHistory(String userId){
        List<DetailedDayRecord> detailedDays = HistoryDataManager.getInstance(context).getAllHistoryData();
        if(detailedDays != null && detailedDays.size() > 0) {
            Log.e(tag, "本地历史数据 =>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> ");
            for(DetailedDayRecord detailedDayRecord : detailedDays){
                // Any other count, including the 0 written after a failed final activity upload,
                // makes the day eligible again on the next call.
                if(detailedDayRecord.getCount() != 1){
                    Log.e(tag," => "+detailedDayRecord.getYear()+"-"+detailedDayRecord.getMonth()+"-"+detailedDayRecord.getDay()+
                            "      历史数据ID = "+detailedDayRecord.getId()+"         没有同步！");
                    uploadHistoryItem(userId,detailedDayRecord.getYear(),detailedDayRecord.getMonth(),detailedDayRecord.getDay());
                }
            }
            Log.e(tag,"本地历史数据 =<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< ");
        }else{
            Log.e(tag,"本地历史数据 => 为空! ");
        }
    };

    /**
     * Runs on the executor. It re-reads the day by date, so the payloads reflect the database when
     * the task runs, not when it was queued. It builds the summary, the motion payload, one
     * NetActive per activity and one NetLocation per stored location, then hands all four to
     * uploadHistoryBundle.
     */
    private void uploadHistoryItem(final String userId, final int year, final int month, final int day){
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                DetailedDayRecord dayRecord =  HistoryDataManager.getInstance(context).getHistoryDataByDate2(year,month,day);
                NetHistory netHistory = new NetHistory();
                netHistory.userId = userId;
                // hid here and each pid below carry the local record id as a string, which ties
                // the summary, motion and activities of one day together.
                netHistory.hid = ""+dayRecord.getId();
                netHistory.year = year;
                netHistory.month = month;
                netHistory.day = day;
                netHistory.step = dayRecord.getSteps();
                netHistory.distance = dayRecord.getDistance();
                netHistory.calories = dayRecord.getCalories();
                // The score travels as activeTime. On download, saveNetHistory passes activeTime
                // to storeWeekday.
                netHistory.activeTime = dayRecord.getScore();
                int[] hr288 = HistoryDataManager.getInstance(context).get288HrValues(dayRecord.getId());
                // Values are joined with a trailing comma: {72,0,80} gives "72,0,80,". In
                // saveNetHistory, split(",") drops the trailing empty piece, restores those three
                // values and leaves the remaining slots of its 288 at 0. A null or empty array
                // leaves hr288Content as NetHistory initializes it.
                if(hr288 != null && hr288.length > 0){
                    netHistory.hr288Content = "";
                    for(int i : hr288){
                        netHistory.hr288Content += i+",";
                    }
                }
                Log.e(tag,">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                Log.e(tag,netHistory.toString());
                Log.e(tag,"<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");

                NetMotion motion = new NetMotion();
                motion.userId = userId;
                motion.pid = ""+dayRecord.getId();
                motion.year = year;
                motion.month = month;
                motion.day = day;
                // The day's title is sent as motion data, and downloadHistory writes motionData
                // back through setTitle.
                motion.motionData = dayRecord.getTitle();
                Log.e(tag,">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                Log.e(tag,motion.toString());
                Log.e(tag,"<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");

                // get activities
                List<Schedule> schedules = HistoryDataManager.getInstance(context).getActiveListWithSteps(year,month,day);
                // Every activity of the day is converted, with its segments encoded into
                // hrsAndSteps, unlike uploadActiveData, which sends an empty hrsAndSteps.
                List<NetActive> activities = new ArrayList<NetActive>();
                if(schedules != null && schedules.size() > 0) {
                    for(Schedule schedule : schedules) {
                        NetActive activity = new NetActive();
                        activity.userId = userId;
                        activity.pid = ""+dayRecord.getId();
                        activity.startYear = schedule.getStartYear();
                        activity.startMonth = schedule.getStartMonth();
                        activity.startDay = schedule.getStartDay();
                        activity.startHour = schedule.getStartHour();
                        activity.startMinute = schedule.getStartMinute();
                        activity.startSecond = schedule.getStartSecond();
                        activity.endYear = schedule.getEndYear();
                        activity.endMonth = schedule.getEndMonth();
                        activity.endDay = schedule.getEndDay();
                        activity.endHour = schedule.getEndHour();
                        activity.endMinute = schedule.getEndMinute();
                        activity.endSecond = schedule.getEndSecond();
                        activity.measureInterval = schedule.getMeasureInterval();
                        activity.step = schedule.getSteps();
                        activity.distance = schedule.getDistance();
                        activity.calories = schedule.getCalories();
                        activity.version = schedule.getVersion();
                        activity.gpsFlag = schedule.getGpsFlag();

                        activity.activeData = (schedule.getActiveData()==null ? "" : schedule.getActiveData());

                        // Step length is sent in the scale field and restored with setStepLength
                        // on download.
                        activity.scale = schedule.getStepLength();
                        List<Segment> segments = schedule.getSegments();
                        // Each segment is encoded as "heartRates*a,b,c*stepDelta#". For example,
                        // heartRates {5,6}, speeds "1#2#3" and stepDelta 40 give "5,6*1,2,3*40#".
                        // The speeds' '#' separators become commas because '#' already ends a
                        // segment.
                        // saveNetHistory splits on '#' and then '*', and it expects exactly three
                        // '*' parts.
                        activity.hrsAndSteps = "";
                        if(segments != null && segments.size() > 0){
                            for(Segment segment : segments){
                                int[] hrsAndSteps = segment.getHeartRates();
                                // Heart rates are joined without a trailing comma: {5,6} gives
                                // "5,6". A segment with a single heart rate produces no comma, and
                                // saveNetHistory skips such a segment when restoring.
                                for(int i=0; i<hrsAndSteps.length; i++){
                                    if(i != hrsAndSteps.length - 1){
                                        activity.hrsAndSteps += hrsAndSteps[i]+",";
                                    }else{
                                        activity.hrsAndSteps += hrsAndSteps[i];
                                    }
                                }
                                activity.hrsAndSteps +="*";

                                // Missing speeds, or speeds that do not split into exactly three
                                // '#' parts, are sent as "0,0,0" to keep the three-part layout.
                                if(segment.getSpeeds() == null || segment.getSpeeds().split("#").length !=3){
                                    activity.hrsAndSteps +="0,";
                                    activity.hrsAndSteps +="0,";
                                    activity.hrsAndSteps +="0";
                                }else{
                                    // The speeds string is split again for each of the three
                                    // parts, and the parts are taken in order.
                                    activity.hrsAndSteps +=segment.getSpeeds().split("#")[0]+",";
                                    activity.hrsAndSteps +=segment.getSpeeds().split("#")[1]+",";
                                    activity.hrsAndSteps +=segment.getSpeeds().split("#")[2];
                                }

                                activity.hrsAndSteps +="*";
                                activity.hrsAndSteps +=segment.getStepDelta();
                                activity.hrsAndSteps +="#";
                            }
                        }
                        // Locations travel as separate NetLocation entries, so the activity's own
                        // location field is left empty.
                        activity.location = "";

                        Log.e(tag,">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                        Log.e(tag,activity.toString());
                        Log.e(tag,"<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");

                        activities.add(activity);
                    }
                }

                // get locations
                List<LocationRecord> uncertain = LocationDbManager.getInstance(context).findLocationsByKey(year + "-" + month + "-" + day);
                // The lookup key is "year-month-day" without zero padding; for example, month 3
                // and day 7 end the key in "-3-7". saveLocationData builds the same form as the
                // record name.
                List<NetLocation> locations = new ArrayList<NetLocation>( );
                if(uncertain != null && uncertain.size() > 0) {
                    for(LocationRecord locationRecord : uncertain) {
                        NetLocation netLocation = new NetLocation();
                        netLocation.userId = userId;
                        netLocation.year = year;
                        netLocation.month = month;
                        netLocation.day = day;
                        String id = locationRecord.getId();
                        // The record id holds the start time as "hour:minute:second", which is the
                        // format saveLocationData writes. An id without three numeric
                        // colon-separated parts throws here and ends the task before any request
                        // for this day is made.
                        netLocation.startHour = Integer.parseInt(id.split(":")[0]);
                        netLocation.startMinute = Integer.parseInt(id.split(":")[1]);
                        netLocation.startSecond = Integer.parseInt(id.split(":")[2]);
                        // Only the start time is stored in the id, so the end time is always sent
                        // as 0:0:0.
                        netLocation.endHour = 0;
                        netLocation.endMinute = 0;
                        netLocation.endSecond = 0;
                        netLocation.content = locationRecord.getValue();

                        Log.e(tag,">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                        Log.e(tag,netLocation.toString());
                        Log.e(tag,"<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");

                        locations.add(netLocation);
                    }
                }

                // upload information to the server
                uploadHistoryBundle(netHistory,activities,motion,locations);

            }
        });
    }

    /**
     * Sends one day as a chain: summary, then motion, then activities, then locations, and each
     * step starts only in the previous step's onSuccess. A failure of the summary or motion
     * request only logs and leaves the day's status unchanged, so the next uploadLocalHistory
     * sends the whole day again.
     */
    private void uploadHistoryBundle(final NetHistory netHistory, final List<NetActive> activities, final NetMotion netMotion,
                                     final List<NetLocation> netLocations){
        Log.e(tag,">>>>>>>>>>>>>>>> 上传数据.......");
        NetHistoryDataManager.getInstance(context).addHistory(netHistory, new NetHistoryDataManager.SynchronizeCallback() {
            @Override
            public void onStart() {}
            @Override
            public void onSuccess(Object data) {
                Log.e(tag,">>>>>>>>>>>>>>>> 历史数据上传成功！");
                NetHistoryDataManager.getInstance(context).addMotion(netMotion, new NetHistoryDataManager.SynchronizeCallback() {
                    @Override
                    public void onStart() {}
                    @Override
                    public void onSuccess(Object data) {
                        Log.e(tag,">>>>>>>>>>>>>>>> 历史睡眠数据上传成功！");
                        // With no activities and no locations, the day is marked synchronized (1)
                        // right after motion succeeds. With locations only, they are sent first.
                        if(activities.size() == 0){
                            if(netLocations.size() > 0){
                                uploadDayLocations(netHistory, netLocations);
                            }else{
                                HistoryDataManager.getInstance(context).updateHistorySynchronizedStatus(netHistory.year,netHistory.month,netHistory.day,1);
                                Log.e(tag,"(" + netHistory.year + "-" + netHistory.month + "-" + netHistory.day + ") 的数据已经全部上传完成！没有活动数据和定位数据");
                            }
                        }else{
                            // All activity requests start together without waiting for each other.
                            // Results for all but the last are only logged. For example, with
                            // three activities, requests 0, 1 and 2 start in order, and only
                            // request 2's success marks the activities and moves on to locations.
                            for(int i=0;i<activities.size();i++){
                                if(i != activities.size() - 1){
                                    NetHistoryDataManager.getInstance(context).addActive(activities.get(i), new NetHistoryDataManager.SynchronizeCallback() {
                                        @Override
                                        public void onStart() {}
                                        @Override
                                        public void onSuccess(Object data) {
                                            Log.e(tag,">>>>>>>>>>>>>>>> 历史活动数据上传成功！");

                                        }

                                        @Override
                                        public void onFailure(String error) {
                                            Log.e(tag,">>>>>>>>>>>>>>>> 历史活动数据上传失败！" + error);
                                        }
                                    });
                                }else{
                                    NetHistoryDataManager.getInstance(context).addActive(activities.get(i), new NetHistoryDataManager.SynchronizeCallback() {
                                        @Override
                                        public void onStart() {}
                                        @Override
                                        public void onSuccess(Object data) {
                                            // Once the last request succeeds, every activity of
                                            // the day is marked synchronized by its start date and
                                            // time. The outcomes of the earlier requests are not
                                            // consulted.
                                            if(activities != null && activities.size()>0){
                                                for(int j=0; j<activities.size(); j++){
                                                    HistoryDataManager.getInstance(context).updateActiveSynchronizedStatus2(activities.get(j).startYear,activities.get(j).startMonth,activities.get(j).startDay,activities.get(j).startHour
                                                            ,activities.get(j).startMinute,activities.get(j).startSecond,1);
                                                }
                                            }
                                            // With no locations, the day is complete as soon as
                                            // the activities are marked.
                                            if(netLocations.size() == 0){
                                                HistoryDataManager.getInstance(context).updateHistorySynchronizedStatus(netHistory.year,netHistory.month,netHistory.day,1);
                                                Log.e(tag,"(" + netHistory.year + "-" + netHistory.month + "-" + netHistory.day + ") 的数据已经全部上传完成！没有定位数据");
                                            }else{
                                                // Locations follow the same rule as in
                                                // uploadDayLocations: every request starts at once,
                                                // and only the last one's success writes status 1
                                                // for the day.
                                                for(int j=0; j<netLocations.size(); j++){
                                                    if(j != (netLocations.size() - 1)){
                                                        NetHistoryDataManager.getInstance(context).addLocation(netLocations.get(j), new NetHistoryDataManager.SynchronizeCallback() {
                                                            @Override
                                                            public void onStart() {}
                                                            @Override
                                                            public void onSuccess(Object data) {
                                                                Log.e(tag,">>>>>>>>>>>>>>>> 历史定位数据上传成功！");

                                                            }

                                                            @Override
                                                            public void onFailure(String error) {
                                                                Log.e(tag,">>>>>>>>>>>>>>>> 历史定位数据上传失败！" + error);
                                                            }
                                                        });
                                                    }else{
                                                        NetHistoryDataManager.getInstance(context).addLocation(netLocations.get(j), new NetHistoryDataManager.SynchronizeCallback() {
                                                            @Override
                                                            public void onStart() {}
                                                            @Override
                                                            public void onSuccess(Object data) {
                                                                HistoryDataManager.getInstance(context).updateHistorySynchronizedStatus(netHistory.year,netHistory.month,netHistory.day,1);

                                                                Log.e(tag,"(" + netHistory.year + "-" + netHistory.month + "-" + netHistory.day + ") 的数据已经全部上传完成！");
                                                            }

                                                            @Override
                                                            public void onFailure(String error) {
                                                                Log.e(tag,"历史定位数据上传未成功！" + error);
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(String error) {
                                            // A failed last activity writes 0. Because
                                            // uploadLocalHistory retries any count other than 1,
                                            // the whole day, including summary and motion, is sent
                                            // again later.
                                            HistoryDataManager.getInstance(context).updateHistorySynchronizedStatus(netHistory.year,netHistory.month,netHistory.day,0);
                                            Log.e(tag,"(" + netHistory.year + "-" + netHistory.month + "-" + netHistory.day + ") 的数据已经全部上传未完成！" + error);
                                        }
                                    });
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        // A failed motion upload ends the chain, so no activities or locations are
                        // sent and the day is not marked.
                        Log.e(tag,"历史睡眠数据上传失败：error = "+error);
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                Log.e(tag,">>>>>>>>>>>>>>>> 历史数据上传失败：error = "+error);
            }
        });
    }

    /**
     * Sends the day's locations. Only the last location's success marks the day synchronized.
     */
    private void uploadDayLocations(final NetHistory netHistory, final List<NetLocation> netLocations){
        for(int j=0; j<netLocations.size(); j++){
            // The flag is computed per iteration and captured by that iteration's callback, so
            // only the final request can mark the day. If that request succeeds, the day is marked
            // even when earlier ones failed.
            final boolean last = (j == netLocations.size() - 1);
            NetHistoryDataManager.getInstance(context).addLocation(netLocations.get(j), new NetHistoryDataManager.SynchronizeCallback() {
                @Override
                public void onStart() {}
                @Override
                public void onSuccess(Object data) {
                    Log.e(tag,">>>>>>>>>>>>>>>> 历史定位数据上传成功！");
                    if(last){
                        HistoryDataManager.getInstance(context).updateHistorySynchronizedStatus(netHistory.year,netHistory.month,netHistory.day,1);
                    }
                }

                @Override
                public void onFailure(String error) {
                    Log.e(tag,">>>>>>>>>>>>>>>> 历史定位数据上传失败！" + error);
                }
            });
        }
    }

    // 上传没同步的新协议活动数据
    List<NetActive> activityListTemp;
    /**
     * synchronized covers only the submission. The list is built and sent on the executor thread.
     * activityListTemp is replaced on every run, and the final callback reads the list built by
     * its own run.
     */
    public synchronized void uploadActiveData(final String userId){
        Log.e(tag,"本地历史活动数据 =>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> ");
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Converts the activities returned by getActiveListForSync2. Each has an empty pid
                // and empty hrsAndSteps, so no segment data is sent on this path.
                List<Schedule> schedules = HistoryDataManager.getInstance(context).getActiveListForSync2();
                final List<NetActive> builtList = new ArrayList<NetActive>();
                // Only this task assigns the field, and the executor has one thread, so
                // activityListTemp refers to builtList for the rest of this run.
                activityListTemp = builtList;
                if(schedules != null && schedules.size() > 0){
                    // 转换格式
                    for(Schedule schedule : schedules){
                        NetActive activity = new NetActive();
                        activity.userId = userId;
                        activity.pid = "";
                        activity.startYear = schedule.getStartYear();
                        activity.startMonth = schedule.getStartMonth();
                        activity.startDay = schedule.getStartDay();
                        activity.startHour = schedule.getStartHour();
                        activity.startMinute = schedule.getStartMinute();
                        activity.startSecond = schedule.getStartSecond();
                        activity.endYear = schedule.getEndYear();
                        activity.endMonth = schedule.getEndMonth();
                        activity.endDay = schedule.getEndDay();
                        activity.endHour = schedule.getEndHour();
                        activity.endMinute = schedule.getEndMinute();
                        activity.endSecond = schedule.getEndSecond();
                        activity.measureInterval = schedule.getMeasureInterval();
                        activity.step = schedule.getSteps();
                        activity.distance = schedule.getDistance();
                        activity.calories = schedule.getCalories();
                        activity.version = schedule.getVersion();
                        activity.gpsFlag = schedule.getGpsFlag();
                        activity.activeData = (schedule.getActiveData()==null ? "" : schedule.getActiveData());
                        activity.hrsAndSteps = "";
                        activity.location = "";
                        activity.scale = schedule.getStepLength();
                        Log.e(tag,">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                        Log.e(tag,activity.toString());
                        Log.e(tag,"<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
                        activityListTemp.add(activity);
                    }
                }

                Log.e(tag,">>>>>>>>>>>>>>>> 上传数据.......");
                // With nothing to send, no request is made and nothing is marked.
                if(activityListTemp.size() != 0){
                    for(int i=0;i<activityListTemp.size();i++){
                        if(i != (activityListTemp.size() - 1)){
                            NetHistoryDataManager.getInstance(context).addActive(activityListTemp.get(i), new NetHistoryDataManager.SynchronizeCallback() {
                                @Override
                                public void onStart() {}
                                @Override
                                public void onSuccess(Object data) {
                                    Log.e(tag,">>>>>>>>>>>>>>>> 历史活动数据上传成功！");
                                }

                                @Override
                                public void onFailure(String error) {
                                    Log.e(tag,">>>>>>>>>>>>>>>> 历史活动数据上传失败！" + error);
                                }
                            });
                        }else{
                            NetHistoryDataManager.getInstance(context).addActive(activityListTemp.get(i), new NetHistoryDataManager.SynchronizeCallback() {
                                @Override
                                public void onStart() {}
                                @Override
                                public void onSuccess(Object data) {
                                    // After the last request succeeds, every activity built in
                                    // this run is marked synchronized by its start date and time.
                                    // Earlier requests' outcomes are not checked.
                                    if(builtList!=null && builtList.size()>0){
                                        for(int j=0; j<builtList.size(); j++){
                                            HistoryDataManager.getInstance(context).updateActiveSynchronizedStatus2(builtList.get(j).startYear,builtList.get(j).startMonth,builtList.get(j).startDay,builtList.get(j).startHour
                                                    ,builtList.get(j).startMinute,builtList.get(j).startSecond,1);
                                        }
                                    }
                                    Log.e(tag,"未同步的新协议活动数据已经全部上传完成！");
                                }
                                @Override
                                public void onFailure(String error) {
                                    Log.e(tag,"未同步的新协议活动数据上传失败！" + error);
                                }
                            });
                        }
                    }
                }
            }
        });
        // Logged right after the task is queued, before the task has run.
        Log.e(tag,"本地历史活动数据 =<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< ");
    }

    private ExecutorService executor;
    /**
     * Queues a chained download for one date: motion, then activities, then the day is stored,
     * then locations, which are stored last. Every onFailure is empty, so a failure silently ends
     * the chain. A motion failure stores nothing, while a location failure keeps the day already
     * stored.
     */
    private void downloadHistory(final NetHistory netHistory){
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                // 通过后台获取睡眠数据
                NetHistoryDataManager.getInstance(context).fetchMotionByDate(netHistory.userId, netHistory.year, netHistory.month, netHistory.day, new NetHistoryDataManager.SynchronizeCallback() {
                    @Override
                    public void onStart() {}
                    @Override
                    public void onSuccess(Object data) {
                        Log.e(tag,">>>>>>>>>获取睡眠数据成功!");
                        // The result is cast to NetMotion, so fetchMotionByDate must deliver that
                        // type on success.
                        NetMotion netMotion = (NetMotion)data;
                        Log.e(tag,"打印睡眠数据=>"+netMotion.toString());

                        // 通过后台获取活动数据
                        NetHistoryDataManager.getInstance(context).fetchActiveByDate(netHistory.userId, netHistory.year, netHistory.month, netHistory.day, new NetHistoryDataManager.SynchronizeCallback() {
                            @Override
                            public void onStart() {}
                            @Override
                            public void onSuccess(Object data) {
                                Log.e(tag,">>>>>>>>>获取活动数据成功!");
                                // The activity reply is parsed from the result's string form by
                                // HistoryParser, which may yield an empty list or null.
                                // saveNetHistory treats both the same way.
                                List<NetActive> netActives = HistoryParser.parseActivityRecords(data.toString());
                                if(netActives !=null && netActives.size()>0){
                                    Log.e(tag,">>>>>>>>>获取活动数据成功:共有"+netActives.size()+"个");
                                    for(NetActive activity : netActives){
                                        Log.e(tag,">>>>>>>>> 时间("+activity.startHour+":"+activity.startMinute+":"+activity.startSecond + ")"
                                                + "-(" + activity.endHour + ":" + activity.endMinute + ":" + activity.endSecond + ")");
                                    }
                                }else{
                                    Log.e(tag,">>>>>>>>>获取活动数据成功:没有活动数据！");
                                }
                                // The day is stored before the locations are requested, using the
                                // netMotion captured from the enclosing callback.
                                saveNetHistory(netHistory, netMotion, netActives);

                                // 通过后台获取定位数据
                                NetHistoryDataManager.getInstance(context).fetchLocationByDate(netHistory.userId, netHistory.year, netHistory.month, netHistory.day, new NetHistoryDataManager.SynchronizeCallback() {
                                    @Override
                                    public void onStart() {}
                                    @Override
                                    public void onSuccess(Object data) {
                                        // The location reply is cast straight to a list, and
                                        // saveLocationData tolerates null or empty.
                                        List<NetLocation> locations = (List<NetLocation>)data;
                                        Log.e(tag,">>>>>>>>>获取定位数据成功!");
                                        if(locations != null && locations.size() >0){
                                            Log.e(tag,">>>>>>>>>获取定位数据成功:共有"+locations.size()+"个");
                                            for(NetLocation netLocation : locations){
                                                Log.e(tag, netLocation.toString());
                                            }
                                        }else{
                                            Log.e(tag,">>>>>>>>>获取定位数据成功:没有定位数据！");
                                        }

                                        // 将定位数据保存到本地数据库
                                        saveLocationData(locations);
                                    }

                                    @Override
                                    public void onFailure(String error) {
                                    }
                                });
                            }

                            @Override
                            public void onFailure(String error) {
                            }
                        });
                    }

                    @Override
                    public void onFailure(String error) {
                    }
                });
            }
        });
    }

    /**
     * Rebuilds a local day record from the downloaded summary, activities and motion, then inserts
     * it. Any exception thrown while building it, such as a non-integer slot or heart rate, is
     * caught at the end and only logged, so nothing is inserted for that day.
     */
    private void saveNetHistory(NetHistory netHistory, NetMotion netMotion, List<NetActive> netActiveList){
        try{
            if(netHistory == null){
                Log.e(tag,"XXXXXXXXXXXXXXXXXXXXXXXXXXX => 历史数据为空netHistory == null");
            }else{
                Log.e(tag,"############################# => 保存历史数据。。。。");
                // 创建历史数据
                DetailedDayRecord dayRecord = new DetailedDayRecord();
                dayRecord.setYear(netHistory.year);
                dayRecord.setMonth(netHistory.month);
                dayRecord.setDay(netHistory.day);
                dayRecord.createFor(netHistory.year, netHistory.month, netHistory.day);
                dayRecord.setSteps(netHistory.step);
                dayRecord.setDistance(netHistory.distance);
                dayRecord.setCalories(netHistory.calories);
                // Count 1 is the synchronized mark, which keeps uploadLocalHistory from sending
                // this day back.
                dayRecord.setCount(1);
                dayRecord.storeWeekday(netHistory.activeTime);
                String content = netHistory.hr288Content;
                int[] slots = new int[288];

                for(int m = 0 ; m < 288 ; m++){
                    slots[m] = 0;
                }

                // The content must contain a comma. A lone "72" leaves every slot at 0. With
                // "72,0,80,", slots 0 to 2 become 72, 0 and 80. Values after the 288th are
                // ignored, and missing ones stay 0.
                if( (content != null) && (content.contains(",")) ){
                    String[] s_slots = content.split(",");
                    for(int m = 0 ; (m < 288) && (m < s_slots.length) ; m++){
                        slots[m] = Integer.parseInt(s_slots[m]);
                    }

                    dayRecord.setSlots(slots);
                }else{
                    dayRecord.setSlots(slots);
                }

                dayRecord.setSlots(slots);
                // get activities
                List<Schedule> schedules = new ArrayList<>();
                // A null or empty list still saves the day, with an empty schedule list.
                if(netActiveList != null && netActiveList.size() > 0) {
                    for(int i = 0; i < netActiveList.size(); i++){
                        Schedule schedule = new Schedule();
                        schedule.setStartYear(netActiveList.get(i).startYear);
                        schedule.setStartMonth(netActiveList.get(i).startMonth);
                        schedule.setStartDay(netActiveList.get(i).startDay);
                        schedule.setStartHour(netActiveList.get(i).startHour);
                        schedule.setStartMinute(netActiveList.get(i).startMinute);
                        schedule.setStartSecond(netActiveList.get(i).startSecond);
                        schedule.setMeasureInterval(netActiveList.get(i).measureInterval);
                        schedule.setVersion(netActiveList.get(i).version);
                        schedule.setGpsFlag(netActiveList.get(i).gpsFlag);

                        if(netActiveList.get(i).activeData != null){
                            schedule.setActiveData(netActiveList.get(i).activeData);
                        }else{
                            schedule.setActiveData("");
                        }
                        schedule.setStepLength(netActiveList.get(i).scale);
                        // Downloaded activities are stored already marked as synced.
                        schedule.setSynced(1);

                        // Only versions below 3 carry segments in hrsAndSteps. For version 3 and
                        // above, segments are left unset.
                        if( schedule.getVersion() < 3 ){
                            List<Segment> segments = new ArrayList<Segment>();

                            String activeData = netActiveList.get(i).hrsAndSteps;
                            // Both '*' and '#' are required. The empty hrsAndSteps sent by
                            // uploadActiveData therefore restores as an empty segment list.
                            if(activeData != null && (activeData.contains("*") ) && (activeData.contains("#") ) ){
                                // For example, "5,6*1,2,3*40#7,8*0,0,0*12#" splits into two
                                // segment strings. The trailing empty piece is dropped by split.
                                String[] array1 = activeData.split("#");

                                for(int j = 0 ; j < array1.length ; j++){

                                    if( array1[j] == null || (!array1[j].contains("*")) ){
                                        continue;
                                    }

                                    // '*' is a regex metacharacter, so it is escaped.
                                    // "5,6*1,2,3*40" gives "5,6", "1,2,3" and "40".
                                    String[] array2 = array1[j].split("\\*");

                                    if(array2.length != 3){
                                        continue;
                                    }

                                    // A heart-rate part with no comma, meaning a single value, is
                                    // skipped along with its whole segment.
                                    if(!array2[0].contains(",")){
                                        continue;
                                    }

                                    String[] array3 = array2[0].split(",");

                                    Segment segment = new Segment();

                                    // Heart rates are fixed at 12. Extras are ignored and missing ones
                                    // stay 0, e.g. "5,6" gives {5,6,0,…,0}.
                                    int[] array4 = new int[]{0,0,0,0,0,0,0,0,0,0,0,0};

                                    for(int n = 0 ; n < 12 ; n++){
                                        if(n < array3.length){
                                            array4[n] = Integer.parseInt(array3[n]);
                                        }
                                    }


                                    String[] array5 = array2[1].split(",");

                                    // The speeds are restored with '#' separators only when the
                                    // middle part has exactly three comma parts. Otherwise they
                                    // stay unset, even for the "0,0,0" placeholder, which does
                                    // restore as "0#0#0".
                                    if(array5.length == 3){
                                        segment.setSpeeds(array5[0] + "#" + array5[1] + "#" + array5[2]);
                                    }


                                    // The stepDelta must be an integer. Any other value throws, and
                                    // the catch below drops the whole day.
                                    segment.setStepDelta(Integer.parseInt(array2[2]));
                                    segment.setHeartRates(array4);
                                    segments.add(segment);
                                }
                            }

                            schedule.setSegments(segments);
                        }

                        schedule.setSteps(netActiveList.get(i).step);
                        schedule.setDistance(netActiveList.get(i).distance);
                        schedule.setCalories(netActiveList.get(i).calories);
                        schedule.setEndYear(netActiveList.get(i).endYear);
                        schedule.setEndMonth(netActiveList.get(i).endMonth);
                        schedule.setEndDay(netActiveList.get(i).endDay);
                        schedule.setEndHour(netActiveList.get(i).endHour);
                        schedule.setEndMinute(netActiveList.get(i).endMinute);
                        schedule.setEndSecond(netActiveList.get(i).endSecond);
                        schedules.add(schedule);
                    }
                } else {
                    Log.e(tag, "错错错错错错错错错错错错错错错错错错错错错错错错错错错错错错错 ： netActiveList = null");
                }
                dayRecord.setEntries(schedules);

                // Without a motion payload, the record keeps whatever title DetailedDayRecord
                // starts with.
                if(netMotion != null) {
                    dayRecord.setTitle(netMotion.motionData);
                }

                Log.e(tag,"VVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVV => 创建历史数据成功!");
                // 保存历史数据到数据库
                HistoryDataManager.getInstance(context).insertHistoryDataLogged(dayRecord);
            }
        }catch(Exception ex) {
            Log.e(tag,"XXXXXXXXXXXXXXXXXXXXXXXXXXX error :"+ex.toString());
        }
    }

    /**
     * Reverses the location mapping used by uploadHistoryItem. The name is the unpadded
     * "year-month-day" key that findLocationsByKey searches, the id is the start time
     * "hour:minute:second", and the date field holds the end time. Each record is passed to
     * saveLocationIfAbsent, and a null or empty list stores nothing.
     */
    private void saveLocationData(List<NetLocation> locations){
        if(locations != null && locations.size()!=0){
            LocationRecord locationRecord = null;
            for(NetLocation netLocation : locations){
                locationRecord = new LocationRecord();
                locationRecord.setName(netLocation.year + "-" + netLocation.month + "-" + netLocation.day);
                locationRecord.setId(netLocation.startHour + ":" +
                        netLocation.startMinute + ":" +
                        netLocation.startSecond);
                locationRecord.setDate(netLocation.endHour + ":" +
                        netLocation.endMinute + ":" +
                        netLocation.endSecond);
                locationRecord.setValue(netLocation.content);
                LocationDbManager.getInstance(context).saveLocationIfAbsent(locationRecord);
            }
        }
    }

}
