/*
 * Runs a test-drive tracking screen on an AMap map. Tapping the start view checks the server for
 * today's record for the customer, then sets up a track-service terminal and track, registers the
 * record on the server, and starts the track service and then gathering; each step starts the next
 * from its callback, and a failure ends the chain. While both the tracking and gathering flags are
 * set, location updates go into the path record, the plain polyline and a batch of trace points
 * that is sent for correction at every 30 points. Two pool-thread loops run under the same flags:
 * one posts a tick each second that recomputes duration, distance and speeds into the views and
 * the record, and one uploads the record every five seconds. Collecting ends through the stop
 * dialog or when the activity is destroyed, and both stop the track service.
 */
package com.dramerix.camadvisor.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.trace.LBSTraceClient;
import com.amap.api.trace.TraceListener;
import com.amap.api.trace.TraceLocation;
import com.amap.api.trace.TraceOverlay;
import com.amap.api.track.AMapTrackClient;
import com.amap.api.track.OnTrackLifecycleListener;
import com.amap.api.track.TrackParam;
import com.amap.api.track.query.model.AddTerminalRequest;
import com.amap.api.track.query.model.AddTerminalResponse;
import com.amap.api.track.query.model.AddTrackRequest;
import com.amap.api.track.query.model.AddTrackResponse;
import com.amap.api.track.query.model.QueryTerminalRequest;
import com.amap.api.track.query.model.QueryTerminalResponse;
import com.google.gson.reflect.TypeToken;
import com.dramerix.camadvisor.CamAdvisorApp;
import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.net.AppUtils;
import com.dramerix.camadvisor.http.CustomerApi;
import com.dramerix.camadvisor.http.OnResultHandler;
import com.dramerix.camadvisor.model.Distance;
import com.dramerix.camadvisor.model.PathRecord;
import com.dramerix.camadvisor.model.TestDriveRecord;
import com.dramerix.camadvisor.user.UserSession;
import com.dramerix.camadvisor.observer.TrackLifecycleAdapter;
import com.dramerix.camadvisor.observer.TrackResponseCallback;
import com.dramerix.camadvisor.util.DateUtils;
import com.dramerix.camadvisor.util.LocationConverter;
import com.dramerix.camadvisor.util.Logger;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Traveling track
 */

public class ActivityTrack extends BaseActivity implements AMapLocationListener, LocationSource,
        TraceListener {

    // 轨迹服务id
    private long serviceId = 120078;
    /**
     * Set from the terminal query or creation response, then copied into the record together with
     * the new track id.
     */
    private long terminalId;
    /**
     * Computed when the activity object is built, so a user must already be in the session; the
     * same name is used both to query and to create the terminal.
     */
    private String terminalName = String.valueOf(UserSession.getUser().getId());
    private AMapTrackClient trackClient;
    /**
     * Null until the server returns the created record in createRecordOnServer. From then on the
     * track calls, timer ticks and uploads all use that returned instance, not the one built in
     * createNewRecord.
     */
    private TestDriveRecord testDriveRecord;

    /**
     * Collects the locations received while collecting; each timer tick measures its full length
     * for the total distance.
     */
    private PathRecord pathRecord;

    /**
     * Set and cleared by the start-track and stop-track callbacks and by onDestroy; volatile
     * because the pool-thread loops read it while the main thread changes it.
     */
    private volatile boolean tracking;
    /**
     * Becomes true only after gathering starts. Recording points and running both loops need it
     * together with tracking.
     */
    private volatile boolean gathering;

    private TraceOverlay traceOverlay;
    /**
     * Trace points waiting to be sent for correction; after each request only the last point sent
     * stays in the list.
     */
    private List<TraceLocation> pendingTraceLocations = new ArrayList<>();
    /**
     * Receives the current overlay each time a correction request fails.
     */
    private List<TraceOverlay> finishedOverlays = new ArrayList<>();
    private List<AMapLocation> locations = new ArrayList<>();
    /**
     * A correction request goes out once the pending list reaches this many points.
     */
    private int batchSize = 30;
    /**
     * Sum of the distances reported for corrected batches, shown in the distance marker title.
     */
    private int traceDistance = 0;
    private Marker distanceMarker;
    /**
     * Its point list grows with every recorded location and is also the point source that
     * trackPolyline is refreshed from.
     */
    private PolylineOptions plainLineOptions;
    private PolylineOptions textureLineOptions;
    private Polyline trackPolyline;

    /**
     * Metres, truncated from the float path length on each tick.
     */
    private long totalDistance;

    /**
     * avgSpeed, maxSpeed and currentSpeed all hold km/h rounded half-up to one decimal.
     */
    private BigDecimal avgSpeed = BigDecimal.ZERO;
    private BigDecimal maxSpeed = BigDecimal.ZERO;
    private BigDecimal currentSpeed = BigDecimal.ZERO;

    /**
     * Read from the launch extra; 0 when the extra is missing.
     */
    private int customerId;
    @Bind(R.id.activity_track_service_map)
    MapView mapView;

    @Bind(R.id.start_track_view)
    ImageView start_track_view;

    @Bind(R.id.current_speed_tv)
    TextView current_speed_tv;

    @Bind(R.id.distance_tv)
    TextView distance_tv;

    @Bind(R.id.distance_unit_tv)
    TextView distance_unit_tv;

    @Bind(R.id.duration_tv)
    TextView duration_tv;

    @Bind(R.id.avg_speed_tv)
    TextView avg_speed_tv;

    // 总计时时间
    private long durationSeconds = 0;
    // 一小时毫秒数
    private long oneHourMillis = 3600 * 1000;
    // 一小时秒数
    private long oneHourSeconds = 3600L;

    /**
     * Created on the thread that builds the activity, so its messages are handled there. The timer
     * loop posts message 10001 from a pool thread once a second, and all view writes happen on the
     * handler's side.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each tick adds one, so the duration counts ticks rather than wall-clock time; a tick
            // that waits in the queue still counts as one second.
            if (msg.what == 10001) {
                // 总counter
                durationSeconds++;
                // The whole path is measured again on every tick, so the work grows with the
                // number of recorded points.
                totalDistance = (long) getPathLength(pathRecord.getPathline());
                // Example: 1500 m after 300 ticks gives 1500 × 3.6 / 300 = 18.0 km/h.
                avgSpeed = new BigDecimal(computeAvgSpeed()).setScale(1, BigDecimal.ROUND_HALF_UP);

                // Only the view updates are skipped once leaving is set; the record below still
                // receives the new totals, so a later upload carries them.
                if (!leaving) {
                    duration_tv.setText(DateUtils.formatDuration(durationSeconds));
                    Distance distance = new Distance(totalDistance);
                    distance_tv.setText("" + distance.value);
                    distance_unit_tv.setText(distance.unit);
                    avg_speed_tv.setText(String.valueOf(avgSpeed));
                    current_speed_tv.setText(String.valueOf(currentSpeed));
                }

                // These values are what uploadTestDrive sends, so an upload carries the totals as
                // of the last tick.
                testDriveRecord.setAmapTime(durationSeconds);
                testDriveRecord.setAmapMaxSpeed(maxSpeed.floatValue());
                testDriveRecord.setAmapDistance(totalDistance);
                testDriveRecord.setAmapAvgSpeed(avgSpeed.floatValue());
                testDriveRecord.setAmapMaxSpeed(maxSpeed.floatValue());

            }
        }
    };


    /**
     * Drives the start sequence: a successful start-track result asks for gathering, and a
     * successful start-gather result sets gathering and starts both loops.
     */
    private OnTrackLifecycleListener trackLifecycleListener = new TrackLifecycleAdapter() {


        @Override
        public void onBindServiceCallback(int status, String errorInfo) {
            // Bind results are only logged; nothing else depends on them.
            Log.w("ActivityTrack", "onBindServiceCallback, status: " + status + ", msg: " + errorInfo);
        }

        @Override
        public void onStartTrackCallback(int status, String msg) {
            // Any of these three codes counts as a started service; any other code is reported and
            // the chain stops here.
            boolean success =
                    status == 2005 ||
                            status == 2006 ||
                            status == 2007;
            if (success) {
                Toast.makeText(ActivityTrack.this, "启动服务成功", Toast.LENGTH_SHORT).show();
                tracking = true;
                // The track id comes from the record the server returned, which carries the id set
                // in prepareTerminalAndTrack.
                trackClient.setTrackId(testDriveRecord.getAmapTrackId());
                trackClient.startGather(trackLifecycleListener);
            } else {
                Log.w("ActivityTrack", "error onStartTrackCallback, status: " + status + ", msg: " + msg);
                Toast.makeText(ActivityTrack.this, "error onStartTrackCallback, status: " + status + ", msg: " + msg, Toast.LENGTH_LONG).show();
                showLoadingDialog(false, "试驾服务启动中...", true);
            }
        }

        @Override
        public void onStartGatherCallback(int status, String msg) {
            // Either of these two codes counts as gathering started.
            boolean success =
                    status == 2010 ||
                            status == 2009;
            if (success) {
                Toast.makeText(ActivityTrack.this, "定位采集开启成功", Toast.LENGTH_SHORT).show();
                gathering = true;
                // The loops start only after gathering is set, because each checks tracking and
                // gathering before its first pass and would exit at once otherwise.
                startUploadLoop();
                startTimerLoop();
                updateStartButton();
            } else {
                Log.w("ActivityTrack", "error onStartGatherCallback, status: " + status + ", msg: " + msg);
                Toast.makeText(ActivityTrack.this, "error onStartGatherCallback, status: " + status + ", msg: " + msg, Toast.LENGTH_LONG).show();
            }
            // Runs on both branches, while the start-track callback calls it only on failure.
            showLoadingDialog(false, "试驾服务启动中...", true);
        }

        @Override
        public void onStopGatherCallback(int status, String msg) {
            // Clearing gathering ends both loops after their current sleep; tracking keeps its
            // value.
            if (status == 2013) {
                Toast.makeText(ActivityTrack.this, "定位采集停止成功", Toast.LENGTH_SHORT).show();
                gathering = false;
                updateStartButton();
            } else {
                Log.w("ActivityTrack", "error onStopGatherCallback, status: " + status + ", msg: " + msg);
                Toast.makeText(ActivityTrack.this, "error onStopGatherCallback, status: " + status + ", msg: " + msg, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onStopTrackCallback(int status, String msg) {
            // Clears both flags, which ends the loops and resets the start view's selected state.
            // onDestroy stops the service with a separate empty adapter, so this callback does not
            // run then.
            if (status == 2014) {
                Toast.makeText(ActivityTrack.this, "停止服务成功", Toast.LENGTH_SHORT).show();
                tracking = false;
                gathering = false;
                updateStartButton();
            } else {
                Log.w("ActivityTrack", "error onStopTrackCallback, status: " + status + ", msg: " + msg);
                Toast.makeText(ActivityTrack.this, "error onStopTrackCallback, status: " + status + ", msg: " + msg, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Set when the screen is being left; the timer tick checks it before touching any view.
     */
    private boolean leaving = false;

    /**
     * Sums the straight-line distances in metres between consecutive locations. Example: points A,
     * B, C give d(A,B) + d(B,C); zero or one point gives 0.
     */
    private float getPathLength(List<AMapLocation> pathlines) {
        float distance = 0.0f;
        if (pathlines == null || pathlines.size() == 0) {
            return distance;
        }
        for (int i = 0; i < pathlines.size() - 1; i++) {
            AMapLocation firstpoint = pathlines.get(i);
            AMapLocation secondpoint = pathlines.get(i + 1);
            LatLng firstLatLng = new LatLng(firstpoint.getLatitude(),
                    firstpoint.getLongitude());
            LatLng secondLatLng = new LatLng(secondpoint.getLatitude(),
                    secondpoint.getLongitude());
            distance = distance + AMapUtils.calculateLineDistance(
                    firstLatLng, secondLatLng);
        }
        return distance;
    }

    /**
     * pathRecord is created here, so a timer tick can read it before any location arrives.
     */
    public ActivityTrack() {
        pathRecord = new PathRecord();
    }

    /**
     * The customer id travels as the customerId extra, which readCustomerId reads back.
     */
    public static void launch(Activity context, int customerId) {
        Intent intent = new Intent(context, ActivityTrack.class);
        intent.putExtra("customerId", customerId);
        context.startActivity(intent);
    }

    /**
     * Looks up the terminal named after the user, creates it when missing, then adds a new track
     * on it. On success the service, terminal and track ids go into the record, which is passed to
     * createRecordOnServer. Each of the three possible failures ends the chain with
     * showLoadingDialog(false, ...), and only a failed query also shows a toast.
     */
    private void prepareTerminalAndTrack(final TestDriveRecord record) {
        trackClient.queryTerminal(new QueryTerminalRequest(serviceId, terminalName), new TrackResponseCallback() {
            @Override
            public void onQueryTerminalCallback(QueryTerminalResponse response) {
                if (response.isSuccess()) {
                    // An existing terminal is reused; both branches then run the same add-track
                    // steps.
                    if (response.isTerminalExist()) {
                        terminalId = response.getTid();
                        // 创建轨迹
                        AddTrackRequest addTrackRequest = new AddTrackRequest(serviceId, terminalId);
                        trackClient.addTrack(addTrackRequest, new TrackResponseCallback() {
                            @Override
                            public void onAddTrackCallback(AddTrackResponse response) {
                                if (response.isSuccess()) {
                                    long trackId = response.getTrid();

                                    record.setAmapServiceId(serviceId);
                                    record.setAmapTerminalId(terminalId);
                                    record.setAmapTrackId(trackId);

                                    createRecordOnServer(record);
                                } else {
                                    showLoadingDialog(false, "试驾服务启动中...", true);
                                }
                            }
                        });
                    } else {
                        trackClient.addTerminal(new AddTerminalRequest(terminalName, serviceId), new TrackResponseCallback() {

                            @Override
                            public void onCreateTerminalCallback(AddTerminalResponse response) {
                                if (response.isSuccess()) {
                                    terminalId = response.getTid();
                                    // 创建轨迹
                                    AddTrackRequest addTrackRequest = new AddTrackRequest(serviceId, terminalId);
                                    trackClient.addTrack(addTrackRequest, new TrackResponseCallback() {
                                        @Override
                                        public void onAddTrackCallback(AddTrackResponse response) {
                                            if (response.isSuccess()) {
                                                long trackId = response.getTrid();

                                                record.setAmapServiceId(serviceId);
                                                record.setAmapTerminalId(terminalId);
                                                record.setAmapTrackId(trackId);

                                                createRecordOnServer(record);
                                            } else {
                                                showLoadingDialog(false, "试驾服务启动中...", true);
                                            }
                                        }
                                    });
                                } else {
                                    showLoadingDialog(false, "试驾服务启动中...", true);
                                }
                            }
                        });
                    }
                } else {
                    showLoadingDialog(false, "试驾服务启动中...", true);
                    Toast.makeText(ActivityTrack.this, "网络请求失败，" + response.getErrorMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The server's copy replaces testDriveRecord before the track service starts, because
     * startTrackService and the later callbacks read that field. A null response or a failure
     * stops the chain with a toast.
     */
    private void createRecordOnServer(TestDriveRecord record) {
        Type type = new TypeToken<TestDriveRecord>() {
        }.getType();
        CustomerApi.getInstance().addTestDriveRecord(record,
                new OnResultHandler(type) {
                    protected void handleRecord(TestDriveRecord response) {
                        if (response == null) {
                            Toast.makeText(ActivityTrack.this, "上报记录失败，请重试", Toast.LENGTH_SHORT).show();
                            showLoadingDialog(false, "试驾服务启动中...", true);
                        } else {
                            testDriveRecord = response;
                            startTrackService();
                        }
                    }

                    @Override
                    protected void onFail(String result, String description) {
                        Toast.makeText(ActivityTrack.this, "上报记录失败，请重试", Toast.LENGTH_SHORT).show();
                        showLoadingDialog(false, "试驾服务启动中...", true);
                    }

                    @Override
                    protected void onSuccess(Object o) {
                        // The result object is cast to TestDriveRecord, the type handed to the
                        // handler above.
                        handleRecord((TestDriveRecord) o);
                    }
                });
    }

    /**
     * Sends the record with whatever totals the last tick wrote into it. Success and failure are
     * only logged, and nothing else reacts to the result.
     */
    private void uploadTestDrive(TestDriveRecord uploadCache) {
        // Without a network the upload is skipped for this round. The loop tries again on its next
        // pass. The loop runs on a pool thread, so the toast goes through the handler.
        if (!AppUtils.isNetworkConnected()) {
            showToast("网络异常");
            return;
        }

        Type type = new TypeToken<String>() {
        }.getType();

        CustomerApi.getInstance().uploadTestDriveRecord(uploadCache, new OnResultHandler(type) {
            protected void handleResult(String response) {
                Logger.logDebug("ActivityTrack", "上报试驾记录成功");
            }

            @Override
            protected void onFail(String result, String description) {
                Logger.logError("ActivityTrack", "上报试驾记录失败：" + description);
            }

            @Override
            protected void onSuccess(Object o) {
                handleResult((String) o);
            }
        });

    }

    private void readCustomerId() {
        customerId = getIntent().getIntExtra("customerId", 0);
    }

    /**
     * 初始化轨迹绘制
     */
    private void initOverlays() {
        // A grey 10-pixel line built from the recorded locations, which updateTrackLine draws.
        plainLineOptions = new PolylineOptions();
        plainLineOptions.width(10f);
        plainLineOptions.color(0xff888888);

        textureLineOptions = new PolylineOptions();
        textureLineOptions.width(40f);

        textureLineOptions.setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.grasp_trace_line));

        // Corrected batches are added to this overlay until a failed request makes onRequestFailed
        // swap in a new one.
        traceOverlay = new TraceOverlay(mapView.getMap());

        // The location layer is set up only when the map object is available.
        if (mapView.getMap() != null) {
            enableMyLocation();
        }
    }


    /**
     * Registers this activity as the map's location source, so the map calls activate and
     * deactivate, which start and stop the location client that feeds onLocationChanged.
     */
    private void enableMyLocation() {
        mapView.getMap().setLocationSource(this);// 设置定位监听
        mapView.getMap().getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        mapView.getMap().setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        mapView.getMap().setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 设置定位模式为LOCATION_TYPE_LOCATE
    }

    /**
     * 更新按钮状态
     */
    private void updateStartButton() {
        // The start view shows as selected only while both the service and gathering are running.
        boolean started = tracking && gathering;
        start_track_view.setSelected(started);
    }

    @Override
    public void onBackPressed() {
        // Leaving asks for confirmation only while collecting; with either flag clear, the back
        // press goes straight through.
        if (tracking && gathering) {
            showLeaveDialog();
        } else {
            super.onBackPressed();
        }
    }


    private void showLeaveDialog() {
        AlertDialog dialog = AppUtils.createAlertDialogBuilder(this)
                .setTitle("提示")
                .setMessage("退出当前页面，轨迹采集将会停止，是否继续采集？")
                .setPositiveButton("继续采集", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton("依然离开", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sets leaving before finish; onDestroy then stops the track service if it
                        // is still running.
                        leaving = true;
                        finish();
                    }
                }).create();
        // An exception from showing the dialog is swallowed, so the dialog simply does not appear.
        try {
            dialog.show();
        } catch (Exception e) {

        }


    }

    /**
     * Confirms stopping. The stop button asks the service to stop with the main listener, closes
     * the screen and sends the record one last time with the totals from the last tick.
     */
    private void showStopDialog() {
        AlertDialog dialog = AppUtils.createAlertDialogBuilder(this)
                .setTitle("提示")
                .setMessage("是否确定停止试驾采集？")
                .setPositiveButton("继续采集", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton("停止", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the ids stored in the record, the same ones startTrackService
                        // passed.
                        trackClient.stopTrack(new TrackParam(testDriveRecord.getAmapServiceId(), testDriveRecord.getAmapTerminalId()), trackLifecycleListener);
                        finish();
                        uploadTestDrive(testDriveRecord);
                    }
                }).create();
        try {
            dialog.show();
        } catch (Exception e) {

        }

    }


    /**
     * Shown when the server already has a record for today. Its positive button exits the screen,
     * and its negative button clears the map and starts a new record.
     */
    private void showOverwriteDialog() {
        AlertDialog dialog = AppUtils.createAlertDialogBuilder(this)
                .setTitle("提示")
                .setMessage("当天已经存在试驾记录，如果继续将会覆盖上次的试驾轨迹，是否继续？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        leaving = true;
                        dialog.dismiss();
                        ActivityTrack.this.finish();
                    }
                }).setNegativeButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mapView.getMap().clear(true);
                        createNewRecord();
                    }
                }).create();
        try {
            dialog.show();
        } catch (Exception e) {

        }

    }

    /**
     * Builds a fresh record with today's date, the customer and the service id. This local shadows
     * the testDriveRecord field, which is set only when the server answers.
     */
    private void createNewRecord() {
        TestDriveRecord testDriveRecord = new TestDriveRecord();
        testDriveRecord.setTestDriveDate(DateUtils.getToday());
        testDriveRecord.setCustomerId(customerId);
        testDriveRecord.setAmapServiceId(serviceId);
        prepareTerminalAndTrack(testDriveRecord);
    }

    /**
     * The first step after tapping start. Without a network it stops at a toast. Otherwise a
     * non-null record from the server means one already exists and the overwrite dialog asks; null
     * starts a new record directly.
     */
    private void checkTodayRecord() {
        if (!AppUtils.isNetworkConnected()) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
            return;
        }

        Type type = new TypeToken<TestDriveRecord>() {
        }.getType();
        CustomerApi.getInstance().getTestDriveRecord(customerId,
                new OnResultHandler(type) {
                    protected void handleRecord(TestDriveRecord testDriveRecord) {
                        if (testDriveRecord != null) {
                            showOverwriteDialog();
                        } else {
                            mapView.getMap().clear(true);
                            createNewRecord();
                        }
                    }

                    @Override
                    protected void onFail(String result, String description) {
                        Toast.makeText(ActivityTrack.this, "获取试驾记录失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void onSuccess(Object o) {
                        handleRecord((TestDriveRecord) o);
                    }
                });
    }


    /**
     * From Android O the track parameters carry the notification from buildNotification; earlier
     * versions start without one. The outcome arrives in onStartTrackCallback.
     */
    private void startTrackService() {
        TrackParam trackParam = new TrackParam(testDriveRecord.getAmapServiceId(), testDriveRecord.getAmapTerminalId());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            trackParam.setNotification(buildNotification());
        }
        trackClient.startTrack(trackParam, trackLifecycleListener);
    }

    /**
     * Runs on the app's shared thread pool. The first upload happens five seconds after gathering
     * starts; because the flags are checked before each sleep, one more upload runs if they clear
     * during the wait.
     */
    private void startUploadLoop() {
        CamAdvisorApp.getInstance().threadPool.execute(new Runnable() {
            @Override
            public void run() {
                while (tracking && gathering) {
                    try {
                        Thread.sleep(5 * 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    uploadTestDrive(testDriveRecord);
                }
            }
        });


    }

    /**
     * Posts one tick per second to timerHandler while both flags hold. As with the upload loop,
     * one more tick can be posted if the flags clear mid-sleep.
     */
    private void startTimerLoop() {
        CamAdvisorApp.getInstance().threadPool.execute(new Runnable() {
            @Override
            public void run() {
                while (tracking && gathering) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    timerHandler.sendEmptyMessage(10001);
                }
            }
        });
    }

    /**
     * Metres times 3.6 divided by seconds gives km/h, e.g. 2000 m over 400 s gives 18.0. Before
     * the first tick it returns 0 rather than dividing by zero.
     */
    private float computeAvgSpeed() {
        if (durationSeconds > 0) {
            //米秒转换为km/h
            float meterPerSecond = totalDistance;
            float kilometerPerHour = meterPerSecond * 3.6f;
            return kilometerPerHour / durationSeconds;
        } else {
            return 0.0f;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mapView and the other bound views are read right after super.onCreate returns, so they
        // must be bound by then.
        setContentView(R.layout.activity_track);
        super.onCreate(savedInstanceState);

        // Keeps the screen on for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        trackClient = new AMapTrackClient(getApplicationContext());
        trackClient.setInterval(5, 30);


        mapView.getMap().moveCamera(CameraUpdateFactory.zoomTo(16));

        // The map view must receive onCreate with the saved state; onPause, onResume,
        // onSaveInstanceState and onDestroy below forward the other lifecycle calls.
        mapView.onCreate(savedInstanceState);
        AMap aMap = mapView.getMap();

        aMap.setMyLocationEnabled(true);
        // 设置定位蓝点样式
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // The blue dot follows the user and refreshes every 2000 ms, the same interval
        // startLocating sets on the location client.
        myLocationStyle.interval(2000);
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_FOLLOW);
        aMap.setMyLocationStyle(myLocationStyle);
        readCustomerId();

        initOverlays();

        // A tap stops when tracking is set and otherwise starts the server check; gathering is not
        // checked here.
        start_track_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tracking) {
                    showStopDialog();
                } else {
                    checkTodayRecord();
                }
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops view updates from ticks still queued. If the service is running it is stopped with
        // an empty adapter because this activity is gone, so the flag is cleared here to end the
        // upload and timer loops.
        leaving = true;
        if (mapView != null)
            mapView.onDestroy();

        if (tracking) {
            trackClient.stopTrack(new TrackParam(testDriveRecord.getAmapServiceId(), testDriveRecord.getAmapTerminalId()),
                    new TrackLifecycleAdapter());
            tracking = false;
        }
    }

    /**
     * Builds the notification that the track service shows. From Android O it first creates a
     * low-importance channel, which the builder needs there.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private Notification buildNotification() {
        Notification.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ONE_ID = "CHANNEL_ID_TRACK_SERVICE";
            String CHANNEL_ONE_NAME = "app service";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_LOW);

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            builder = new Notification.Builder(getApplicationContext(), CHANNEL_ONE_ID);
        } else {
            builder = new Notification.Builder(getApplicationContext());
        }
        // Tapping the notification brings back this activity with CLEAR_TOP and SINGLE_TOP,
        // reusing a running instance at the top instead of stacking a new one.
        Intent nfIntent = new Intent(this, ActivityTrack.class);

        nfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, 0))
                .setSmallIcon(R.drawable.default_icon)
                .setContentTitle("轨迹采集服务运行中")
                .setContentText("轨迹采集服务运行中");
        return builder.build();
    }

    @Override
    public void onTraceProcessing(int lineId, int index, List<LatLng> segments) {

    }

    @Override
    public void onFinished(int lineId, List<LatLng> points, int distance, int waitingTime) {
        // Corrected batches extend traceOverlay and the running traceDistance. The marker is
        // created at the first batch's last point, then moved to each later batch's last point
        // with the new title.
        if (lineId == LBSTraceClient.TYPE_AMAP) {

            if (points != null && points.size() > 0) {
                traceOverlay.add(points);
                // traceDistance and the overlay's own distance both grow by the batch distance;
                // only traceDistance carries on after a failed request replaces the overlay.
                traceDistance += distance;
                traceOverlay.setDistance(traceOverlay.getDistance() + distance);

                if (distanceMarker == null) {
                    distanceMarker = mapView.getMap().addMarker(new MarkerOptions()
                            .position(points.get(points.size() - 1))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.point))
                            .title("距离：" + traceDistance + "米"));
                } else {
                    distanceMarker.setTitle("距离：" + traceDistance + "米");
                    Toast.makeText(this, "距离" + traceDistance, Toast.LENGTH_SHORT).show();
                    distanceMarker.setPosition(points.get(points.size() - 1));
                }
                distanceMarker.showInfoWindow();

            }

        } else if (lineId == LBSTraceClient.TYPE_GPS) {
            // GPS-type results are drawn as a separate red 40-pixel line.
            if (points != null && points.size() > 0) {
                mapView.getMap().addPolyline(new PolylineOptions().color(
                        Color.RED).width(40).addAll(points));

            }
        }
    }

    @Override
    public void onRequestFailed(int lineId, String errorInfo) {
        // A failed request retires the current overlay, and later batches go to a fresh one on the
        // same map.
        finishedOverlays.add(traceOverlay);
        traceOverlay = new TraceOverlay(mapView.getMap());
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);

    }

    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    private OnLocationChangedListener locationChangedListener;

    /**
     * 激活定位
     *
     * @param onLocationChangedListener
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // The map calls this once its location layer is enabled. The listener it passes receives
        // each successful location.
        this.locationChangedListener = onLocationChangedListener;
        startLocating();
    }

    private void startLocating() {
        // The client is created only once, so repeated activation does not start a second one;
        // deactivate nulls it so that a later activation builds a new one.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            locationOption = new AMapLocationClientOption();
            locationClient.setLocationListener(this);
            locationOption
                    .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // Asks for high-accuracy locations every 2000 ms.
            locationOption.setInterval(2000);
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        locationChangedListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Nothing is used after deactivate, because the listener is cleared there.
        if (locationChangedListener == null) {
            return;
        }

        if (aMapLocation == null) {
            return;
        }

        // Only error code 0 is handled as a location; other codes are logged and dropped.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            locationChangedListener.onLocationChanged(aMapLocation);

            double lat = aMapLocation.getLatitude();
            double longt = aMapLocation.getLongitude();

            LatLng latLng = new LatLng(lat, longt);
            // The camera follows every location, whether or not collecting is on.
            mapView.getMap().moveCamera(CameraUpdateFactory.changeLatLng(latLng));

            // Points are recorded only while both flags are set; locations before gathering starts
            // only move the map.
            if (tracking && gathering) {
                pathRecord.addPoint(aMapLocation);

                plainLineOptions.add(latLng);

                TraceLocation traceLocation = LocationConverter.toTraceLocation(aMapLocation);
                pendingTraceLocations.add(traceLocation);

                float speed = aMapLocation.getSpeed(); // m/s
                // Speed arrives in m/s, and times 3.6 gives km/h, e.g. 10 m/s becomes 36.0.
                // maxSpeed keeps the largest value seen.
                currentSpeed = new BigDecimal(speed * 3.6).setScale(1, BigDecimal.ROUND_HALF_UP);
                if (maxSpeed.compareTo(currentSpeed) < 0) {
                    maxSpeed = currentSpeed;
                }
                updateTrackLine();
                // With batchSize 30, the first request goes out when 30 points are pending.
                // Because the last point is kept, each later request follows 29 new locations.
                if (pendingTraceLocations.size() > batchSize - 1) {
                    requestProcessedTrace();
                }
            }
        } else {
            String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
            Log.e("AmapErr", errText);
        }
    }

    /**
     * A polyline needs two points. The first time it is added to the map; after that its points
     * are replaced with the whole growing list.
     */
    private void updateTrackLine() {
        if (plainLineOptions.getPoints().size() > 1) {
            if (trackPolyline != null) {
                trackPolyline.setPoints(plainLineOptions.getPoints());
            } else {
                trackPolyline = mapView.getMap().addPolyline(plainLineOptions);
            }
        }


    }

    /**
     * Sends a copy because the pending list is cleared right after the call. Keeping the last
     * point makes the next batch start where this one ended, so the corrected pieces join.
     */
    private void requestProcessedTrace() {
        List<TraceLocation> data = new ArrayList<>(pendingTraceLocations);
        LBSTraceClient lbsTraceClient = new LBSTraceClient(getApplicationContext());
        lbsTraceClient.queryProcessedTrace(1, data, LBSTraceClient.TYPE_AMAP, this);
        TraceLocation last = pendingTraceLocations.get(pendingTraceLocations.size() - 1);
        pendingTraceLocations.clear();
        pendingTraceLocations.add(last);
    }
}
