/*
 * Records one video clip with the device camera into a temporary file. When recording finishes, it
 * renames the clip to its final name, saves a scaled thumbnail, creates or updates a
 * CustomerRecord, sets the Gather row's status to "0", encrypts the record and returns the
 * thumbnail to the caller. The intent supplies the save location, video size, minimum and maximum
 * seconds and database ids; the SurfaceView callback opens and releases the camera, and the
 * buttons drive startRecording, stopRecording and finishRecording. Accelerometer listeners post to
 * Handlers that refocus on movement and rotate the controls to the device orientation; both are
 * unregistered while recording, so neither focus nor layout changes mid-clip. The flags
 * isRecording, isPreviewing and isFocusing are shared by all these paths and guard each step.
 */
package com.fr.gather_1.main.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fr.gather_1.R;
import com.fr.gather_1.util.FileUtils;
import com.fr.gather_1.util.Logger;
import com.fr.gather_1.util.NumberFormatUtils;
import com.fr.gather_1.util.DateFormatter;
import com.fr.gather_1.util.PropertiesLoader;
import com.fr.gather_1.util.RecordFileHelper;
import com.fr.gather_1.util.ScreenUtils;
import com.fr.gather_1.comm.activity.BaseActivity;
import com.fr.gather_1.comm.dao.CustomerDao;
import com.fr.gather_1.comm.dao.CustomerRecordDao;
import com.fr.gather_1.comm.dao.GatherDao;
import com.fr.gather_1.comm.entity.CustomerRecord;
import com.fr.gather_1.comm.entity.Gather;
import com.fr.gather_1.comm.sensor.OrientationListener;
import com.fr.gather_1.comm.sensor.ShakeDetector;
import com.fr.gather_1.comm.widget.AutoFocusIndicator;
import com.fr.gather_1.comm.widget.ConfirmDialog;
import com.fr.gather_1.comm.widget.CustomDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class VideoCameraActivity extends BaseActivity {

    private static final int MSG_AUTO_FOCUS = 0x888;
    private static final int MSG_SET_ORIENTATION = 0x888;

    /* 相机操作 */
    /**
     * 是否正在录像
     */
    private boolean isRecording;
    /**
     * 相机支持的最大对焦范围数
     */
    private int maxFocusAreas;
    /**
     * 相机支持的最大测光范围数
     */
    private int maxMeteringAreas;
    /**
     * 相机支持的闪光模式
     */
    private List<String> flashModes;
    /**
     * 保存录像进行时需要的一些变量
     */
    private RecordSession session;
    /**
     * 保存录像进行时需要的一些变量
     */
    private class RecordSession {
        /**
         * startTime is taken just before MediaRecorder.start() and endTime just after stop(), both
         * from DateFormatter; finishRecording copies both onto the CustomerRecord.
         */
        public String startTime;
        public String endTime;
        /**
         * Snapshot of the orientation field when recording starts; orientation updates are paused
         * during recording, so it stays valid until finishRecording uses it for the thumbnail
         * width and the stored video orientation.
         */
        public int orientation;
        /**
         * Full-size frame read from the temp file in finishRecording; null there means the clip is
         * reported as failed and nothing is saved. The bitmap is recycled once its scaled copy
         * exists.
         */
        public Bitmap thumbnail;

        /**
         * 录像临时文件
         */
        private File tempFile;
    }

    /* 配置信息 */
    private Properties config;

    /* DB操作 */

    private GatherDao gatherDao;
    private CustomerDao customerDao;
    private CustomerRecordDao customerRecordDao;

    /* UI */

    /**
     * 屏幕宽度
     */
    private int screenWidth;
    /**
     * 预览窗口高度
     */
    private int previewHeight;
    /**
     * 对焦指示器
     */
    private AutoFocusIndicator focusIndicator;
    /**
     * 对焦区域高度，为了简便起见，这里设置成宽度等比例
     */
    private int focusAreaHeight;
    /**
     * 预览窗口
     */
    private SurfaceView previewSurface;
    /**
     * 相机引用
     */
    private Camera camera;
    /**
     * 录像设置
     */
    private MediaRecorder mediaRecorder;
    /**
     * 顶部返回按钮
     */
    private ImageView backButton;
    /**
     * 闪光模式切换按钮
     */
    private ImageView flashModeButton;
    /**
     * 录像按钮
     */
    private Button startRecordButton;
    /**
     * 停止录像按钮
     */
    private Button stopRecordButton;
    /**
     * 录像时间布局
     */
    private ViewGroup recordTimeLayout;
    /**
     * 录像点
     */
    private ImageView recordDot;
    /**
     * 已录时间
     */
    private TextView recordTimeText;
    /**
     * 最大录像时间
     */
    private TextView maxRecordTimeText;
    /**
     * 消息框布局
     */
    private ViewGroup messageLayout;
    /**
     * 消息内容
     */
    private TextView messageText;

    /**
     * 录像宽度
     */
    private int videoWidth;
    /**
     * 录像高度
     */
    private int videoHeight;
    /**
     * 录像保存目录
     */
    private String saveDirPath;
    /**
     * 录像保存文件名
     */
    private String saveFilename;
    /**
     * 最小录像时间（秒）
     */
    private int minRecordTime;
    /**
     * 最大录像时间（秒）
     */
    private int maxRecordTime;
    /**
     * 已录时间
     */
    private int recordedSeconds;

    /**
     * The same accelerometer is registered for both the shake listener and the orientation
     * listener.
     */
    private SensorManager sensorManager;
    private Sensor sensor;

    /**
     * 屏幕方向（在纵向时置为0）
     */
    private int orientation = 0;

    /**
     * 是否正在对焦
     */
    private boolean isFocusing = false;

    /**
     * 是否正在进行预览
     */
    private boolean isPreviewing = false;

    /**
     * 闪光模式在{@link #flashModes}中的索引
     */
    private int flashModeIndex = 0;

    /* 监听器，传感器 */

    /**
     * 消息隐藏Handler
     */
    private Handler hideHandler = new Handler();
    /**
     * 录像时间记时Handler
     */
    private Handler timerHandler = new Handler();
    /**
     * 隐藏消息任务
     */
    private Runnable hideMessageTask = new Runnable() {
        @Override
        public void run() {
            // Fades the message box from opaque to transparent over 300 ms; the end listener then
            // sets the target, which is messageLayout, to GONE so it no longer takes space or
            // touches.
            ObjectAnimator fader = ObjectAnimator.ofFloat(messageLayout, "alpha", 1.0F, 0.0F).setDuration(300);
            fader.setInterpolator(new AccelerateDecelerateInterpolator());
            fader.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    View target = (View)fader.getTarget();
                    if (target != null) {
                        target.setVisibility(View.GONE);
                    }
                }
            });
            fader.start();
        }
    };

    /**
     * 录像时间记时任务
     */
    private Runnable recordTimerTask = new Runnable() {
        @Override
        public void run() {
            if (isRecording) {
                // Reposting before counting keeps a one-second tick going. With maxRecordTime 60,
                // the ticks raise recordedSeconds from 0 to 60, and the 61st tick calls
                // finishRecording, whose stopRecording removes this pending repost.
                timerHandler.postDelayed(this, 1000);
                if (recordedSeconds < maxRecordTime) {
                    recordedSeconds++;
                    updateRecordTimeText();
                } else {
                    finishRecording();
                }
            }
        }
    };

    /**
     * 自动对焦Handler
     */
    private Handler focusHandler = new FocusHandler(this);

    /**
     * 摄像头晃动时的Handler，用于对焦操作
     */
    private static class FocusHandler extends Handler {
        /**
         * The activity is held weakly, so a queued message does not keep a finished activity
         * reachable; if it has been collected, the message is dropped.
         */
        private final WeakReference<VideoCameraActivity> activityRef;
        public FocusHandler(VideoCameraActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final VideoCameraActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_AUTO_FOCUS :
                        // A shake is ignored while a focus cycle is still running or after the
                        // camera has been released. The start hook resets the focus and metering
                        // areas to the whole frame, discarding any area chosen by touch.
                        if (!activity.isFocusing && activity.camera != null) {
                            activity.autoFocusAt(activity.autoFocusCallback, new FocusCallback() {
                                @Override
                                public void onFocusStart() {
                                    Camera.Parameters params = activity.camera.getParameters();
                                    activity.applyFocusAreas(params);
                                    activity.camera.setParameters(params);
                                }

                                // Nothing to undo here, because autoFocusAt clears isFocusing
                                // itself when it fails.
                                @Override
                                public void onFocusFailed() {
                                }
                            });
                        }
                        break;
                }
            }
        }
    }

    /**
     * 自动对焦后的回调
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Only the indicator is updated; isFocusing is cleared later, when the indicator's
            // dismiss listener set in initialize fires.
            if (success) {
                focusIndicator.showSuccess();
            } else {
                focusIndicator.showFail();
            }
        }
    };

    /**
     * 屏幕方向Handler，用于调整布局
     */
    private Handler orientationHandler = new OrientationHandler(this);

    private static class OrientationHandler extends Handler {
        private final WeakReference<VideoCameraActivity> activityRef;
        public OrientationHandler(VideoCameraActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoCameraActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_SET_ORIENTATION :
                        // The handler treats arg1 as the new orientation reading in degrees.
                        int newOrientation = msg.arg1;
                        // Readings of 180 are never stored. The stored orientation only moves
                        // between the other values the listener reports, and it is left alone
                        // when the reading is unchanged.
                        if (activity.orientation != newOrientation && newOrientation != 180) {
                            // The views are rotated from the old stored value before it is
                            // overwritten, because rotateViews needs both ends of the turn.
                            activity.rotateViews(activity.orientation, newOrientation);
                            activity.orientation = newOrientation;
                        }
                        break;
                }
            }
        }
    }

    /**
     * 传感器监听器，用于获取屏幕方向
     */
    private OrientationListener orientationSensorListener;

    /**
     * 对焦传感器监听器，用于获取摄像头晃动事件
     */
    private ShakeDetector focusSensorListener;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 录像时保持屏幕
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.video_camera_activity);

        // 读取配置文件
        config = PropertiesLoader.loadProperties("common.properties");

        // 初始化DAO
        gatherDao = new GatherDao();
        customerDao = new CustomerDao();
        customerRecordDao = new CustomerRecordDao();

        // bindViews must run first, since initialize configures the indicator, the surface and the
        // buttons it looks up.
        bindViews();
        initialize();
    }

    /**
     * 绑定界面视图
     */
    private void bindViews()
    {
        previewSurface = (SurfaceView) findViewById(R.id.surfaceView);
        focusIndicator = (AutoFocusIndicator) findViewById(R.id.afIndicator);
        backButton = (ImageView) findViewById(R.id.topBarBack);
        flashModeButton = (ImageView) findViewById(R.id.imgFlashMode);
        startRecordButton = (Button) findViewById(R.id.btnStartRecord);
        stopRecordButton = (Button) findViewById(R.id.btnStopRecord);
        recordTimeLayout = (ViewGroup) findViewById(R.id.layoutRecordTime);
        recordDot = (ImageView) findViewById(R.id.recordDot);
        recordTimeText = (TextView) findViewById(R.id.txtRecordTime);
        maxRecordTimeText = (TextView) findViewById(R.id.txtMaxRecordTime);
        messageLayout = (ViewGroup) findViewById(R.id.layoutMsg);
        messageText = (TextView) findViewById(R.id.txtMsg);
    }

    private void initialize() {
        final Intent intent = getIntent();

        // 录像配置信息
        saveDirPath = intent.getStringExtra("saveDirPath");
        // saveFilename must be non-null and contain a dot: the temp file name and thumbnailPath
        // are both built from it.
        saveFilename = intent.getStringExtra("saveFilename");
        // Defaults when the caller sends nothing: 640x480 video, 5 to 60 seconds.
        videoWidth = intent.getIntExtra("videoWidth", 640);
        videoHeight = intent.getIntExtra("videoHeight", 480);
        minRecordTime =  intent.getIntExtra("minRecordTime", 5);
        maxRecordTime = intent.getIntExtra("maxRecordTime", 60);

        // 初始化录像保存文件
        session = new RecordSession();
        // replace acts on every dot, so "clip.mp4" becomes "clip_tmp.mp4", while a name with
        // several dots gets "_tmp" before each one.
        session.tempFile = FileUtils.getFile(saveDirPath, saveFilename.replace(".", "_tmp."));
        // 删除之前残留的临时文件
        session.tempFile.delete();

        // 初始化传感器
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // A single default accelerometer feeds both listeners created below.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // 初始化摄像头晃动监听器
        focusSensorListener = new ShakeDetector(focusHandler);
        // 初始化屏幕方向监听器
        orientationSensorListener = new OrientationListener(orientationHandler);

        // 根据录像尺寸比例调整预览窗口大小
        screenWidth = ScreenUtils.getScreenWidth(this);
        // The preview is shown rotated 90 degrees, so the width and height of the video swap on
        // screen. On a 1080-pixel-wide screen with 640x480 video, previewHeight = 1080 * 640 / 480
        // = 1440.
        previewHeight = screenWidth * videoWidth / videoHeight;
        // 相机使用的高度参数
        focusAreaHeight = screenWidth * 240 / previewHeight;
        // The indicator gets the same surface size as the preview, so both work in the same pixel
        // space.
        focusIndicator.setSurfaceWidth(screenWidth);
        focusIndicator.setSurfaceHeight(previewHeight);
        // On a normal focus cycle, this dismiss callback is where isFocusing goes back to false,
        // which lets the shake handler start the next focus.
        focusIndicator.setOnDismissListener(new AutoFocusIndicator.OnDismissListener() {
            @Override
            public void onDismiss() {
                isFocusing = false;
            }
        });

        // 设置预览窗口固定尺寸
        previewSurface.getHolder().setFixedSize(screenWidth, previewHeight);
        // 添加预览器生命周期回调
        previewSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Opens and configures the camera once the surface exists. All of this happens in
                // one try block, so any failure falls through to the no-camera screen below.
                try {
                    // 打开相机
                    camera = Camera.open();
                    // 绑定预览器
                    camera.setPreviewDisplay(holder);

                    /*
                     * 获取相机参数
                     */

                    // 为了将预览显示为竖屏，旋转90度
                    camera.setDisplayOrientation(90);
                    // Capabilities are read from these parameters before applyFocusAreas and the
                    // flash setting run, because both depend on maxFocusAreas, maxMeteringAreas
                    // and flashModes.
                    Camera.Parameters params = camera.getParameters();
                    // 读取相机能力
                    readCameraCapabilities(params);

                    // 调整录像尺寸（视频拍摄尺寸）
                    params.setPreviewSize(videoWidth, videoHeight);

                    // 设置对焦模式，自动对焦
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    // 应用对焦和测光区域
                    applyFocusAreas(params);
                    // 设置闪光灯模式
                    if (flashModes != null) {
                        // flashModeIndex starts at 0, and the list built by readCameraCapabilities
                        // starts with OFF, so a first open sets the flash off.
                        params.setFlashMode(flashModes.get(flashModeIndex));
                    } else {
                        // flashModes is null when the camera offers fewer than two modes, so the
                        // toggle button is hidden.
                        flashModeButton.setVisibility(View.GONE);
                    }
                    // 应用相机参数
                    camera.setParameters(params);

                    // 开始预览
                    camera.startPreview();
                    // isPreviewing gates toggleFlashMode and startRecording until this point.
                    isPreviewing = true;
                } catch (Exception e){
                    // Any exception from opening or configuring the camera lands here.
                    Logger.error("surfaceCreated exception", e);
                    // 相机不可用时隐藏其他UI控件，只弹出消息框
                    ViewGroup layoutWrapper = (ViewGroup) findViewById(R.id.layoutAllWrapper);
                    // Each direct child of the wrapper is hidden; the dialog's only button ends
                    // the activity.
                    int childViewCount = layoutWrapper.getChildCount();
                    for (int i = 0; i < childViewCount; i++) {
                        layoutWrapper.getChildAt(i).setVisibility(View.GONE);
                    }
                    showDialogRes(R.string.comm_msg_no_camera);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Leaving the surface mid-recording discards the clip: recording stops and the
                // temp file is deleted, so nothing is saved.
                if (isRecording) {
                    stopRecording();
                    session.tempFile.delete();
                }
                if (camera != null) {
                    try {
                        // A failed cancel is only logged, so teardown still reaches release().
                        camera.cancelAutoFocus();
                    } catch (Exception e) {
                        Logger.error("cancelAutoFocus error", e);
                    }
                    focusIndicator.reset();
                    isFocusing = false;
                    // If the current mode is anything but OFF, the flash is switched off before
                    // the camera is released.
                    if (flashModes != null && !Camera.Parameters.FLASH_MODE_OFF.equals(flashModes.get(flashModeIndex))) {
                        Camera.Parameters params = camera.getParameters();
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(params);
                    }
                    // Preview stops before release, and the field is nulled so later touch, shake
                    // and button handlers see camera == null and do nothing.
                    camera.stopPreview();
                    isPreviewing = false;
                    camera.release();
                    // 释放引用
                    camera = null;
                }
            }
        });
        // 处理TouchFocus
        previewSurface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, final MotionEvent event) {
                // Focus starts only on ACTION_DOWN and only when the camera supports at least one
                // focus area.
                if (event.getAction() == MotionEvent.ACTION_DOWN && camera != null && maxFocusAreas > 0) {
                    autoFocusAt(autoFocusCallback, new FocusCallback() {
                        @Override
                        public void onFocusStart() {
                            Camera.Parameters parameters = camera.getParameters();
                            // With scale 1.0 the focus area is 240 units wide; the metering area
                            // below uses 1.5, so it is 360 wide. Both use the maximum weight of
                            // 1000.
                            Rect focusRect = computeFocusRect(event.getX(), event.getY(), 1.0F);
                            List<Camera.Area> focusList = new ArrayList<Camera.Area>();
                            focusList.add(new Camera.Area(focusRect, 1000));
                            parameters.setFocusAreas(focusList);
                            if (maxMeteringAreas > 0) {
                                Rect meteringRect = computeFocusRect(event.getX(), event.getY(), 1.5F);
                                List<Camera.Area> meteringList = new ArrayList<Camera.Area>();
                                meteringList.add(new Camera.Area(meteringRect, 1000));
                                parameters.setMeteringAreas(meteringList);
                            }
                            camera.setParameters(parameters);
                        }

                        @Override
                        public void onFocusFailed() {
                        }
                    });
                }
                // Returning false leaves the touch unconsumed.
                return false;
            }
        });


        // 显示最大录像时间
        maxRecordTimeText.setText(formatTime(maxRecordTime));

        // 添加切换闪光模式按钮事件监听器
        flashModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFlashMode();
            }
        });

        // 添加开始录像按钮事件监听器
        startRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRecording();
            }
        });

        // 添加停止录像按钮事件监听器
        stopRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With minRecordTime 5 and 3 seconds recorded, the stop press only shows a message
                // for 3 seconds and recording goes on.
                if (recordedSeconds < minRecordTime) {
                    showMessage(getString(R.string.video_msg_record_min_time, minRecordTime), 3000);
                } else {
                    finishRecording();
                }
            }
        });
    }

    /**
     * 读取相机支持的对焦、测光范围数和闪光模式
     * @param params
     */
    private void readCameraCapabilities(Camera.Parameters params) {
        // Stored for the touch handler, applyFocusAreas and computeFocusRect callers, which skip
        // areas when these are 0.
        maxFocusAreas = params.getMaxNumFocusAreas();
        maxMeteringAreas = params.getMaxNumMeteringAreas();

        // 读取支持的闪光灯模式
        flashModes = params.getSupportedFlashModes();
        // 至少有两种模式时，才支持闪光模式切换
        if (flashModes != null && flashModes.size() > 1) {
            // The list is cut down to OFF plus at most one other mode, preferring TORCH, then ON,
            // then AUTO. For example, [off, auto, on, torch] becomes [off, torch]. If two or more
            // modes are supported but none of those three, the list is just [off].
            List<String> targetFlashModes = new ArrayList<String>();
            // 默认：闪光灯关闭
            targetFlashModes.add(Camera.Parameters.FLASH_MODE_OFF);
            if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                // 常亮
                targetFlashModes.add(Camera.Parameters.FLASH_MODE_TORCH);
            } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                // 开启
                targetFlashModes.add(Camera.Parameters.FLASH_MODE_ON);
            } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                // 自动
                targetFlashModes.add(Camera.Parameters.FLASH_MODE_AUTO);
            }
            flashModes = targetFlashModes;
        } else {
            // 不支持闪光灯模式切换
            flashModes = null;
        }
    }

    /**
     * 切换闪光灯模式
     */
    private void toggleFlashMode() {
        // Nothing happens until the camera is open and previewing with a switchable flash.
        if (camera != null && isPreviewing && flashModes != null) {
            int imgId = 0, msgId = 0;
            String newFlashMode;
            // The index cycles through the list: with [off, torch], a press at index 0 goes to 1
            // (torch), and the next press wraps from 2 back to 0 (off).
            flashModeIndex++;
            if (flashModeIndex >= flashModes.size()) {
                flashModeIndex = 0;
            }
            newFlashMode = flashModes.get(flashModeIndex);
            Camera.Parameters params = camera.getParameters();
            params.setFlashMode(newFlashMode);
            camera.setParameters(params);
            // imgId and msgId stay 0 for a mode outside these four, leaving the button image and
            // the message unchanged.
            switch (newFlashMode) {
                case Camera.Parameters.FLASH_MODE_OFF:
                    imgId = R.drawable.flash_off;
                    msgId = R.string.comm_msg_flash_off;
                    break;
                case Camera.Parameters.FLASH_MODE_ON:
                    imgId = R.drawable.flash_on;
                    msgId = R.string.comm_msg_flash_on;
                    break;
                case Camera.Parameters.FLASH_MODE_AUTO:
                    imgId = R.drawable.flash_auto;
                    msgId = R.string.comm_msg_flash_auto;
                    break;
                case Camera.Parameters.FLASH_MODE_TORCH:
                    imgId = R.drawable.flash_torch;
                    msgId = R.string.comm_msg_flash_torch;
                    break;
            }
            if (imgId > 0) {
                flashModeButton.setImageResource(imgId);
            }
            if (msgId > 0) {
                showMessage(getString(msgId), 3000);
            }
        }
    }

    /**
     * 显示消息
     * @param text
     * @param duration
     */
    private void showMessage(String text, int duration) {
        // The pending hide is cancelled so an earlier timer cannot cut the new message short, and
        // alpha is reset to 1 because the fade leaves it at 0.
        hideHandler.removeCallbacks(hideMessageTask);
        messageLayout.clearAnimation();
        messageLayout.setVisibility(View.GONE);
        messageText.setText(text);
        messageLayout.setAlpha(1.0F);
        messageLayout.setVisibility(View.VISIBLE);
        hideHandler.postDelayed(hideMessageTask, duration);
    }

    /**
     * 开始录像
     */
    private void startRecording() {
        // 确保在没有录像的情况下才开始录像
        if (camera != null && isPreviewing && !isRecording) {
            // 防止录像过程由于晃动导致对焦
            unregisterFocusSensor();
            // 防止录像过程中切换方向
            unregisterOrientationSensor();

            // Swapping the buttons first keeps a second start press from reaching this method
            // during setup.
            startRecordButton.setVisibility(View.GONE);
            stopRecordButton.setVisibility(View.VISIBLE);
            // Any visible message is hidden at once instead of fading out.
            hideHandler.removeCallbacks(hideMessageTask);
            messageLayout.clearAnimation();
            messageLayout.setAlpha(0.0F);
            messageLayout.setVisibility(View.GONE);

            // A running focus is cancelled and the indicator reset so it does not stay on screen
            // during recording. isFocusing is cleared directly here.
            try {
                // 取消自动对焦操作
                camera.cancelAutoFocus();
            } catch (Exception e) {
                Logger.error("cancelAutoFocus error", e);
            }
            focusIndicator.reset();
            isFocusing = false;

            // 需要在调用 MediaRecorder.prepare() 前 unlock
            camera.unlock();



            try {
                // The setters follow the order MediaRecorder requires: camera and sources first,
                // then output format, then encoders, then size, rate and output file, and
                // prepare() comes last.
                mediaRecorder = new MediaRecorder();
                mediaRecorder.setCamera(camera);
                mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                // 录像的方向与预览时的方向不一样，需要加上90度变为预览时的方向
                mediaRecorder.setOrientationHint((orientation + 90) % 360);
                // With the orientation hint above, orientation 0 gives 90 and 270 gives (270 + 90)
                // % 360 = 0. The frame size itself is always videoWidth x videoHeight.
                mediaRecorder.setVideoSize(videoWidth, videoHeight);
                mediaRecorder.setVideoFrameRate(30);
                mediaRecorder.setAudioChannels(2);
                // Seconds become milliseconds, so 60 gives 60000. This caps the recorder alongside
                // the one-second timer that calls finishRecording.
                mediaRecorder.setMaxDuration(maxRecordTime * 1000);
                // 统一参数，2Mbps
                mediaRecorder.setVideoEncodingBitRate(2 * 1024 * 1024);
                // The recorder draws on the same surface the camera previews to.
                mediaRecorder.setPreviewDisplay(previewSurface.getHolder().getSurface());
                mediaRecorder.setOutputFile(session.tempFile.getAbsolutePath());
            } catch (RuntimeException e) {
                // If setup fails, the buttons are restored and the recorder released; the dialog's
                // button then ends the activity.
                Logger.error("mediaRecorder setParameters", e);
                stopRecordButton.setVisibility(View.GONE);
                startRecordButton.setVisibility(View.VISIBLE);

                // 通知MediaRecorder参数设置失败
                showDialogRes(R.string.video_msg_failed_to_set_media_params);
                if (mediaRecorder != null) {
                    mediaRecorder.release();
                }

                return;
            }


            try {
                // The counter and time display are reset before start(), and isRecording becomes
                // true only after start() returns, so a failed prepare or start leaves it false.
                mediaRecorder.prepare();
                recordedSeconds = 0;
                updateRecordTimeText();
                recordTimeLayout.setVisibility(View.VISIBLE);
                session.orientation = orientation;
                // The start time is taken just before start(), so it is slightly earlier than the
                // first recorded frame.
                session.startTime = DateFormatter.getCurrentDateTime();
                mediaRecorder.start();
                isRecording = true;
            } catch (Exception e) {
                Logger.error("mediaRecorder.prepare() or start()", e);
                recordTimeLayout.setVisibility(View.GONE);
                stopRecordButton.setVisibility(View.GONE);
                startRecordButton.setVisibility(View.VISIBLE);

                showDialogRes(R.string.video_msg_failed_to_start_record);
                if (mediaRecorder != null) {
                    mediaRecorder.release();
                }

                return;
            }

            // The first tick comes one second after recording begins.
            timerHandler.postDelayed(recordTimerTask, 1000);

            // 开始录像点动画
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.record_dot_fade_toggle);
            // The record dot blinks until stopRecording clears its animation.
            recordDot.startAnimation(animation);
        }
    }

    /**
     * 弹出对话框
     * @param msgId
     */
    private void showDialogRes(int msgId) {
        // Looks up the string and delegates to showDialog.
        showDialog(getString(msgId));
    }

    /**
     * 弹出对话框
     * @param msg
     */
    private void showDialog(String msg) {
        // The dialog has a single button, cannot be dismissed from outside or with back, and its
        // button calls finishWithAnim, so every path that shows it ends the activity once it is
        // confirmed.
        ConfirmDialog dialog = new ConfirmDialog(this, msg);
        dialog.hideNegativeButton();
        // 不接受点击外部和返回来取消对话框
        dialog.setDismissible(false);
        dialog.setPositiveAction(new CustomDialog.PositiveAction() {
            @Override
            public void perform(View btnPositive) {
                finishWithAnim();
            }
        });
        dialog.show();
    }

    /**
     * 停止录像
     */
    private void stopRecording() {
        // Guarded by isRecording, so a second call, such as one from surfaceDestroyed after
        // finishRecording, does nothing.
        if (isRecording) {
            try {
                // Any exception from stop() is swallowed so that the end time, release and UI
                // reset below still happen.
                mediaRecorder.stop();
            } catch (Exception e) {}
            session.endTime = DateFormatter.getCurrentDateTime();

            isRecording = false;
            mediaRecorder.release();
            mediaRecorder = null;
            // Removing the timer task here ends the tick loop that reposts itself.
            timerHandler.removeCallbacks(recordTimerTask);
            recordTimeLayout.setVisibility(View.GONE);
            recordDot.clearAnimation();

            stopRecordButton.setVisibility(View.GONE);
            startRecordButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 完成录像
     */
    private void finishRecording() {
        // Every control and the preview surface are disabled first, so no touch or press runs
        // while the file and database work below is in progress.
        backButton.setEnabled(false);
        flashModeButton.setEnabled(false);
        startRecordButton.setEnabled(false);
        stopRecordButton.setEnabled(false);
        // 防止预览窗口绑定事件操作
        previewSurface.setEnabled(false);

        // 停止并保存录像
        stopRecording();
        // The thumbnail is read from the temp file after stop() has closed it; a null result is
        // taken as an unusable clip.
        session.thumbnail = ThumbnailUtils.createVideoThumbnail(session.tempFile.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
        // 无法生成缩略图时，不保存录像
        if (session.thumbnail == null) {
            showToastRes(R.string.video_msg_record_fail, Toast.LENGTH_LONG);
        } else {
            // 保存录像
            FileUtils.deleteFile(saveDirPath, saveFilename);
            // Any earlier file under the final name is deleted first, then the temp file is
            // renamed onto it.
            File saveFile = FileUtils.getFile(saveDirPath, saveFilename);
            session.tempFile.renameTo(saveFile);

            // 创建缩略图
            int newHeight = getResources().getDimensionPixelOffset(R.dimen.gather_cust_file_thumbnail_height);
            // Orientation 0 or 180 means a portrait clip. With a thumbnail height of 120 and
            // 640x480 video, a portrait clip gets width 480 * 120 / 640 = 90, and a landscape one
            // gets 640 * 120 / 480 = 160.
            int newWidth = session.orientation % 180 == 0 ? videoHeight * newHeight / videoWidth : videoWidth * newHeight / videoHeight;
            Bitmap thumbnail = ThumbnailUtils.extractThumbnail(
                    session.thumbnail,
                    newWidth,
                    newHeight
            );
            // The full-size frame is no longer needed once the scaled copy exists.
            session.thumbnail.recycle();

            // 保存图片
            FileUtils.deleteFile(saveDirPath, thumbnailPath(saveFilename));
            // For "/dir/clip.mp4" the thumbnail is saved as "/dir/clip_thumb" followed by the
            // suffix from config.
            String filename = saveFile.getAbsolutePath();
            FileUtils.saveBitmap(thumbnail, thumbnailPath(filename));

            // 更新数据库
            Intent intent = getIntent();
            // gatherId defaults to 0 when the intent omits it; the Gather row is looked up by this
            // id and updated below.
            final int gatherId = intent.getIntExtra("gatherId", 0);
            Gather gather = gatherDao.queryById(gatherId);
            // 客户记录id，新建时为0
            int customerRecordId = intent.getIntExtra("customerRecordId", 0);
            CustomerRecord customerRecord;
            // 如果客户记录id为0，即采集新添加客户或原有客户的新记录
            if (customerRecordId <= 0) {
                // A new record gets the recordId from the intent along with the video fields; the
                // gather or customer link is chosen below.
                customerRecord = new CustomerRecord();

                // 新增时，设置传入的recordId
                customerRecord.setRecordId(intent.getStringExtra("recordId"));
                // 设置录像相关字段
                customerRecord.setFileHeight(videoHeight);
                customerRecord.setFileWidth(videoWidth);
                customerRecord.setVideoStartDatetime(session.startTime);
                customerRecord.setVideoEndDatetime(session.endTime);
                customerRecord.setVideoOrientation(session.orientation);

                // 客户id，新采集客户时为0
                int customerId = intent.getIntExtra("customerId", 0);
                // A customerId of 0 or less links the record to the Gather; otherwise it links to
                // the existing customer loaded by id.
                if (customerId <= 0) {
                    // 新增客户
                    customerRecord.setGather(gather);
                } else {
                    // 老客户
                    customerRecord.setCustomer(customerDao.queryById(customerId));
                }
                // 文件保存路径
                customerRecord.setFileSavePath(filename);
                // 未加密
                customerRecord.setEncryptFlg("0");
                // 未上传
                customerRecord.setUploadFlg("1");

                // After create, customerRecord carries the id returned in the result below.
                customerRecordDao.create(customerRecord);
            } else {
                // An existing record gets the same video fields, and its file key is cleared as
                // well.
                customerRecord = customerRecordDao.queryById(customerRecordId);

                // 设置录像相关字段
                customerRecord.setFileHeight(videoHeight);
                customerRecord.setFileWidth(videoWidth);
                customerRecord.setVideoStartDatetime(session.startTime);
                customerRecord.setVideoEndDatetime(session.endTime);
                customerRecord.setVideoOrientation(session.orientation);
                // 文件保存路径
                customerRecord.setFileSavePath(filename);
                // 未加密
                customerRecord.setEncryptFlg("0");
                // 未上传
                customerRecord.setUploadFlg("1");
                // 重新加密，密钥要重新生成
                customerRecord.setFileKey(null);

                customerRecordDao.update(customerRecord);
            }

            // 更新Gather数据为结束状态
            gather.setStatus("0");
            // The database updates happen before encryption, which works from the saved
            // customerRecord.
            gatherDao.update(gather);
            RecordFileHelper.encrypt(customerRecord);

            // 返回结果
            intent = new Intent();
                if (customerRecordId <= 0) {
                    // newCustomerRecordId is returned only when a record was created here.
                    intent.putExtra("newCustomerRecordId", customerRecord.getId());
                }
            // The scaled thumbnail bitmap goes back in the result intent.
            intent.putExtra("videoThumbnail", thumbnail);
            setResult(RESULT_OK, intent);

            showToastRes(R.string.video_msg_record_success, Toast.LENGTH_SHORT);
        }

        // Reached on both success and failure, so the activity always closes after
        // finishRecording.
        finishWithAnim();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both listeners stop while paused; onResume registers them again only when not recording.
        unregisterFocusSensor();
        unregisterOrientationSensor();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 延时1秒后，如不在录像状态，触发一次自动对焦
        if (!isRecording) {
            // The runnable checks isRecording again when it fires, because recording may have
            // started during the one-second delay.
            focusHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (!isRecording) {
                        focusHandler.obtainMessage(MSG_AUTO_FOCUS).sendToTarget();
                    }

                }
            }, 1000);
            registerFocusSensor();
            registerOrientationSensor();
        }
    }

    /**
     * 对焦和测光范围
     * @param params
     */
    private void applyFocusAreas(Camera.Parameters params) {
        // Both areas span the whole frame, -1000 to 1000 on each axis, with the lowest weight of
        // 1, replacing any touch-chosen area.
        if (maxFocusAreas > 0) {
            Rect focusRect = new Rect(-1000, -1000, 1000, 1000);
            Camera.Area focusArea = new Camera.Area(focusRect, 1);
            List<Camera.Area> focusList = new ArrayList<Camera.Area>();
            focusList.add(focusArea);
            params.setFocusAreas(focusList);
        }
        if (maxMeteringAreas > 0) {
            Rect meteringRect = new Rect(-1000, -1000, 1000, 1000);
            Camera.Area meteringArea = new Camera.Area(meteringRect, 1);
            List<Camera.Area> meteringList = new ArrayList<Camera.Area>();
            meteringList.add(meteringArea);
            params.setMeteringAreas(meteringList);
        }
    }

    /**
     * 对焦
     * @param callback
     * @param focusCallback
     */
    private void autoFocusAt(Camera.AutoFocusCallback callback, FocusCallback focusCallback) {
        try {
            // isFocusing is set before anything else, so the shake handler skips new requests
            // while this cycle runs.
            isFocusing = true;
            camera.cancelAutoFocus();

            // The caller's hook sets the areas first, so the read-back below sees the area that
            // was just chosen.
            focusCallback.onFocusStart();

            // 显示对焦指示器
            List<Camera.Area> areas = camera.getParameters().getFocusAreas();
            // The indicator is centred on the first focus area, in the camera's -1000 to 1000
            // coordinate space, or on (0, 0) when the parameters return no areas.
            if (areas != null && areas.size() > 0) {
                Camera.Area area = areas.get(0);
                focusIndicator.showAt(area.rect.exactCenterX(), area.rect.exactCenterY());
            } else {
                focusIndicator.showAt(0.0F, 0.0F);
            }

            // 对焦
            camera.autoFocus(callback);
        } catch (Exception e) {
            // On failure the caller is told and isFocusing is reset so later focus requests can
            // run.
            Logger.error("autoFocus error", e);
            focusCallback.onFocusFailed();
            isFocusing = false;
        }
    }

    /**
     * The hook that lets each caller set its own focus or metering areas inside autoFocusAt.
     */
    private interface FocusCallback {
        public void onFocusStart();
        public void onFocusFailed();
    }

    /**
     * 注册对焦传感器监听器
     */
    private void registerFocusSensor() {
        sensorManager.registerListener(focusSensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * 取消对焦传感器监听器
     */
    private void unregisterFocusSensor() {
        sensorManager.unregisterListener(focusSensorListener, sensor);
    }

    /**
     * 根据触摸位置计算对焦（测光）区域，坐标映射到相机的[-1000, 1000]范围内
     * @param x 触摸点x坐标
     * @param y 触摸点y坐标
     * @param scale 区域缩放比例
     * @return 对焦区域
     */
    private Rect computeFocusRect(float x, float y, float scale) {
        // With a 1080x1440 preview and focusAreaHeight 180, a touch at (540, 720) maps to centre
        // (0, 0); at scale 1.0 this gives the rect (-120, -90, 120, 90).
        int bottom = 1000;
        int top = -1000;
        int centerX = Math.round(x * 2000.0F / screenWidth - 1000.0F);
        int centerY = Math.round(y * 2000.0F / previewHeight - 1000.0F);
        int areaWidth = Math.round(240.0F * scale);
        int areaHeight = Math.round(focusAreaHeight * scale);
        int left = centerX - areaWidth / 2;
        int right = left + areaWidth;
        // Edges are clamped by shifting, so the width stays the same: a touch at x = 0 gives left
        // -1120, which becomes left -1000 and right -760.
        if (left < -1000) {
            right = -1000 + areaWidth;
            left = -1000;
        } else if (right > 1000) {
            left = 1000 - areaWidth;
            right = 1000;
        }
        int rawTop = centerY - areaHeight / 2;
        int rawBottom = rawTop + areaHeight;
        // The vertical edge is clamped the same way, keeping the height at areaHeight against
        // either edge, and the raw values are used only when both fit.
        if (rawTop < -1000) {
            bottom = -1000 + areaHeight;
        } else if (rawBottom > 1000) {
            top = 1000 - areaHeight;
        } else {
            bottom = rawBottom;
            top = rawTop;
        }
        return new Rect(left, top, right, bottom);
    }

    /**
     * 注册屏幕方向传感器监听器
     */
    private void registerOrientationSensor() {
        sensorManager.registerListener(orientationSensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * 取消屏幕方向传感器监听器
     */
    private void unregisterOrientationSensor() {
        sensorManager.unregisterListener(orientationSensorListener, sensor);
    }

    /**
     * 更新录像时间
     */
    private void updateRecordTimeText() {
        // Called once per tick and on start, so the display matches recordedSeconds.
        recordTimeText.setText(formatTime(recordedSeconds));
    }

    /**
     * 格式化时间
     */
    private String formatTime(int time) {
        // 75 seconds gives min 1 and sec 15, and each is padded to two digits by padZero, giving
        // "01:15".
        int min = time / 60, sec = time % 60;
        return NumberFormatUtils.padZero(min, 2) + ":" + NumberFormatUtils.padZero(sec, 2);
    }

    private void rotateViews(int from, int to) {
        // Readings become view rotations in the opposite direction, so a turn is never more than
        // 180 degrees: 0 gives 0, 90 gives -90, and 270 gives 360 - 270 = 90.
        float fromWrap = (from <= 180 ? -from : -(from - 360));
        float toWrap = (to <= 180 ? -to : -(to - 360));

        AnimatorSet anim = new AnimatorSet();
        anim.playTogether(
                ObjectAnimator.ofFloat(backButton, "rotation", fromWrap, toWrap),
                ObjectAnimator.ofFloat(flashModeButton, "rotation", fromWrap, toWrap),
                ObjectAnimator.ofFloat(startRecordButton, "rotation", fromWrap, toWrap),
                ObjectAnimator.ofFloat(stopRecordButton, "rotation", fromWrap, toWrap),
                ObjectAnimator.ofFloat(messageLayout, "rotation", fromWrap, toWrap)
        );
        // The five controls turn together over 300 ms. The record-time layout is moved instead,
        // with no animation: toWrap 90 (reading 270) shifts it right by screenWidth, toWrap -90
        // (reading 90) shifts it down by previewHeight, and any other angle puts it back at the
        // origin.
        anim.setDuration(300).start();

        // 录像时间组件直接调整位置，不使用动画
        if (toWrap == 90.0F) {
            // 调整录像时间布局位置
            recordTimeLayout.setTranslationX(screenWidth);
            recordTimeLayout.setTranslationY(0);
        } else if (toWrap == -90.0F) {
            // 调整录像时间布局位置
            recordTimeLayout.setTranslationX(0);
            recordTimeLayout.setTranslationY(previewHeight);
        } else {
            // 调整录像时间布局位置
            recordTimeLayout.setTranslationX(0);
            recordTimeLayout.setTranslationY(0);
        }
        // 旋转录像时间布局
        recordTimeLayout.setRotation(toWrap);
    }

    /**
     * 获取缩略图名称
     * @param filename
     * @return
     */
    private String thumbnailPath(String filename) {
        // Everything from the last dot on is replaced, so "clip.mp4" gives "clip_thumb" plus the
        // configured suffix; a name with no dot makes substring throw.
        return filename.substring(0, filename.lastIndexOf(".")) + "_thumb" + config.getProperty("fileSuffix.thumbnail");
    }
}
