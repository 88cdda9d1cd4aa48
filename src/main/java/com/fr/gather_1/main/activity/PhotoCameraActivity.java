/*
 * Runs a full-screen photo capture screen built on the legacy android.hardware.Camera API. When
 * the preview surface is created, the camera is opened and set up with 4:3 preview and picture
 * sizes, JPEG output, auto focus and flash; when the surface is destroyed, the camera is released.
 * Tapping the preview focuses and meters around the touched point. A message to autoFocusHandler
 * refocuses on the whole frame; one such message is sent a second after each resume, and the shake
 * detector is given the same handler. The shutter runs auto focus, and a successful focus captures
 * a JPEG, which is rotated by currentOrientation and saved to a temporary file on a background
 * thread before PhotoPreviewActivity is opened with both paths. The camera field, the focusing
 * flag and currentOrientation are shared by these paths, and the accelerometer listeners are
 * registered in onResume and removed in onPause.
 */
package com.fr.gather_1.main.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fr.gather_1.R;
import com.fr.gather_1.comm.activity.BaseActivity;
import com.fr.gather_1.comm.sensor.OrientationListener;
import com.fr.gather_1.comm.sensor.ShakeDetector;
import com.fr.gather_1.comm.widget.AutoFocusIndicator;
import com.fr.gather_1.comm.widget.ConfirmDialog;
import com.fr.gather_1.comm.widget.CustomDialog;
import com.fr.gather_1.util.BitmapUtils;
import com.fr.gather_1.util.FileUtils;
import com.fr.gather_1.util.Logger;
import com.fr.gather_1.util.ScreenUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PhotoCameraActivity extends BaseActivity {

    /**
     * Request code that lets onActivityResult recognize the result coming back from
     * PhotoPreviewActivity.
     */
    private static final int REQUEST_CODE_PREVIEW = 1;
    /**
     * The message code AutoFocusHandler acts on; onResume sends it after a one-second delay.
     */
    private static final int MSG_AUTO_FOCUS = 0x888;
    /**
     * The message code OrientationHandler acts on; the target orientation in degrees is read from
     * arg1.
     */
    private static final int MSG_SET_ORIENTATION = 0x888;

    private SurfaceView surfaceView;
    private AutoFocusIndicator focusIndicator;
    private ImageView backButton;
    private ImageView flashModeButton;
    private Button shutterButton;
    private ViewGroup messageLayout;
    private TextView messageText;
    private ObjectAnimator messageAnimator;
    /**
     * Screen width in pixels and the matching 4:3 preview height; both size the surface and the
     * frame overlay, and both scale touch points into camera area coordinates.
     */
    private int screenWidth;
    private int previewHeight;
    /**
     * Null means the controls follow the accelerometer; a value pins them to that angle once, in
     * initialize, and keeps the rotation listener from being registered.
     */
    private Integer fixedOrientation;
    /**
     * The captured and rotated photo is written here first, and its path goes to the preview
     * screen together with the final photoFile path.
     */
    private File tmpPhotoFile;
    private File photoFile;
    private SensorManager sensorManager;
    private Sensor sensor;
    private ShakeDetector shakeDetector;
    private OrientationListener rotationListener;
    /**
     * Orientation of the controls in degrees, starting at 0; doTakePicture also reads it to decide
     * how far to rotate the JPEG.
     */
    private int currentOrientation =0;
    private Camera camera;
    /**
     * Both counts are read from the camera parameters; a count of zero skips touch focus or
     * metering and the whole-frame areas in applyCenterAreas.
     */
    private int maxFocusAreas;
    private int maxMeteringAreas;
    /**
     * Null when flash switching is not offered; otherwise FLASH_MODE_OFF is at index 0, followed
     * by whichever of on, auto and torch the camera supports.
     */
    private List<String> flashModes;
    /**
     * Set to true at the start of autoFocus and cleared when the focus indicator is dismissed,
     * when the surface is destroyed, or when autoFocus throws; while it is true, the automatic
     * refocus message is ignored.
     */
    private boolean focusing = false;
    private boolean previewing = false;
    /**
     * Position in flashModes; as a field it survives surface recreation, so surfaceCreated
     * reapplies the mode the user last picked.
     */
    private int flashModeIndex = 0;
    /**
     * Plain handler used only to post the delayed hideMessageTask.
     */
    private Handler handler =new Handler();
    private Handler autoFocusHandler =new AutoFocusHandler(this);
    private Handler orientationHandler =new OrientationHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //keep screen from sleeping
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.photo_camera_activity);
        // initViews must run before initialize, which reads and configures the views it finds.
        initViews();
        initialize();
    }

    private void initViews() {
        surfaceView =findViewById(R.id.surfaceView);
        focusIndicator = findViewById(R.id.afIndicator);
        backButton = findViewById(R.id.topBarBack);
        flashModeButton = findViewById(R.id.imgFlashMode);
        shutterButton = findViewById(R.id.btnShutter);
        messageLayout = findViewById(R.id.layoutMsg);
        messageText = (TextView)findViewById(R.id.txtMsg);
    }

    private void initialize() {
        // The saveFilename extra is required: the replace call below dereferences it without a
        // check.
        Intent intent =getIntent();
        String saveDirPath =intent.getStringExtra("saveDirPath");
        String saveFilename =intent.getStringExtra("saveFilename");
        // The extra is read as a Serializable, so a missing extra yields null and the controls
        // follow the sensor.
        fixedOrientation =(Integer) intent.getSerializableExtra("fixedOrientation");
        //Temporary photo file
        String tmpFilename =saveFilename.replace(".", "_tmp.");
        tmpPhotoFile = FileUtils.getFile(saveDirPath,tmpFilename);
        //Final output photo file
        photoFile =FileUtils.getFile(saveDirPath,saveFilename);
        //Delete any leftover temporary photo file
        tmpPhotoFile.delete();

        sensorManager =(SensorManager)getSystemService(SENSOR_SERVICE);
        // One accelerometer instance feeds both listeners; start and stop calls for each pass this
        // same sensor.
        sensor =sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The shake detector and the orientation listener are each given a handler to post to, so
        // their messages are handled on the main thread by the static handlers below.
        shakeDetector =new ShakeDetector(autoFocusHandler);
        rotationListener =new OrientationListener(orientationHandler);

        screenWidth = ScreenUtils.getScreenWidth(this);
        // Integer math with the multiplication first, so a 1080-pixel width gives 1080*4/3 = 1440.
        previewHeight =screenWidth *4/3;
        focusIndicator.setSurfaceWidth(screenWidth);
        focusIndicator.setSurfaceHeight(previewHeight);
        // Clearing focusing here is what lets the next automatic refocus message run.
        focusIndicator.setOnDismissListener(new AutoFocusIndicator.OnDismissListener() {
            public void onDismiss() {
                focusing =false;
            }
        });

        SurfaceHolder surfaceHolder =surfaceView.getHolder();
        // Fixing the buffer size to the 4:3 area keeps the surface matched to the overlay and to
        // the touch-mapping math, whatever the layout would give.
        surfaceHolder.setFixedSize(screenWidth,previewHeight);
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // If the device has no usable camera, the calls that follow throw, and the
                    // generic catch below shows the no-camera message.
                    camera =Camera.open();
                    camera.setPreviewDisplay(holder);
                    // The preview is turned 90 degrees for this portrait layout; photos are
                    // rotated separately in doTakePicture, because this setting does not affect
                    // the JPEG data.
                    camera.setDisplayOrientation(90);
                    Camera.Parameters parameters =camera.getParameters();

                    //read camera capabilities
                    readCameraCapabilities(parameters);

                    //select preview size and picture size
                    setPreviewAndPictureSize(parameters);

                    // Settings are collected on one Parameters object and applied in a single
                    // setParameters call before the preview starts.
                    parameters.setPictureFormat(PixelFormat.JPEG);

                    //Photo quality
                    parameters.setJpegQuality(100);

                    //remove thumbnail from jpeg
                    parameters.setJpegThumbnailSize(0,0);

                    //enable auto focus by default
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

                    //Set initial camera focus areas and metering areas to the whole frame
                    applyCenterAreas(parameters);

                    //set initial flash mode
                    if(flashModes!=null){
                        // flashModeIndex may come from an earlier surface, so a previously chosen
                        // mode is restored here.
                        parameters.setFlashMode(flashModes.get(flashModeIndex));
                    }else{
                        //don't allow user switch flash if not available
                        flashModeButton.setVisibility(View.GONE);
                    }

                    //apply camera settings
                    camera.setParameters(parameters);

                    // previewing is set only after startPreview succeeds; takePhoto and
                    // switchFlashMode check it before touching the camera.
                    camera.startPreview();
                    previewing =true;
                } catch (CameraInitException e) {
                    Logger.log("surfaceCreated exception",e);
                    showErrorPage(e.getMessage());
                } catch(Exception e){
                    Logger.log("surfaceCreated exception",e);
                    showErrorResource(R.string.comm_msg_no_camera);
                }
            }

            // Nothing to adjust here, because the surface size is fixed in initialize.
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            public void surfaceDestroyed(SurfaceHolder holder) {
                // Teardown order: cancel any pending focus, reset the indicator, turn off a lit
                // flash, stop the preview, then release the camera and null the field so every
                // camera != null check elsewhere skips it.
                if(camera!=null){
                    try{
                        //Stop any pending auto-focus task
                        camera.cancelAutoFocus();
                    }catch(Exception e){
                        Logger.log("cancelAutoFocus error",e);
                    }
                    focusIndicator.reset();
                    focusing=false;
                    //Turn off flash
                    if(flashModes!=null && !Camera.Parameters.FLASH_MODE_OFF.equals(flashModes.get(flashModeIndex))) {
                        // flashModeIndex itself is not reset, so the chosen mode comes back when
                        // the surface is recreated.
                        Camera.Parameters parameters = camera.getParameters();
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(parameters);
                    }
                    camera.stopPreview();
                    previewing =false;
                    // Releasing frees the camera for other apps while this screen is hidden.
                    camera.release();
                    camera=null;
                }
            }
        });

        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, final MotionEvent event) {
                // Only the first touch-down of a gesture triggers focusing, and only when the
                // camera reports support for at least one focus area.
                if(event.getAction()== MotionEvent.ACTION_DOWN){
                    if(camera!=null && maxFocusAreas>0){
                        autoFocus(focusCallback, new FocusTask() {
                            public void doFocus() {
                                Camera.Parameters parameters = camera.getParameters();

                                //set focus rect
                                Rect rect = calcFocusRect(event.getX(), event.getY(), 1.0f);
                                List<Camera.Area> focusList = new ArrayList<Camera.Area>();
                                Camera.Area focusArea = new Camera.Area(rect, 1000);
                                focusList.add(focusArea);
                                parameters.setFocusAreas(focusList);

                                //set metering rect
                                if(maxMeteringAreas>0) {
                                    // A coefficient of 1.5 makes the metering area 360 by 270
                                    // camera units, against 240 by 180 for focus.
                                    Rect meteringRect = calcFocusRect(event.getX(), event.getY(), 1.5f);
                                    List<Camera.Area> meteringList = new ArrayList<Camera.Area>();
                                    Camera.Area meteringArea = new Camera.Area(meteringRect, 1000);
                                    meteringList.add(meteringArea);
                                    parameters.setMeteringAreas(meteringList);
                                }
                                camera.setParameters(parameters);
                            }
                            public void onFocusFailed() {
                            }
                        });
                    }
                }
                // Returning false leaves the touch unconsumed, so the tap is not claimed by this
                // listener.
                return false;
            }
        });

        // "1" and "0" select an overlay frame; any other value, or none, leaves the preview
        // without one.
        String frameType =intent.getStringExtra("frameType");
        showFrameOverlay(frameType);

        flashModeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switchFlashMode();
            }
        });

        shutterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                takePhoto();
            }
        });

        //需要固定摄像头方向
        if(fixedOrientation!=null && fixedOrientation !=currentOrientation){
            // Applied without animation, since the screen is just appearing; with a fixed
            // orientation, the rotation listener is never registered, so this is the only rotation
            // the controls get.
            rotateViews(currentOrientation,fixedOrientation,false);
            currentOrientation =fixedOrientation;
        }
    }

    /**
     * Example: supported [off, on, auto, red-eye, torch] becomes [off, on, auto, torch]; a camera
     * reporting one mode or none ends with flashModes null, which hides the flash button.
     */
    private void readCameraCapabilities(Camera.Parameters parameters) {
        maxFocusAreas = parameters.getMaxNumFocusAreas();
        maxMeteringAreas =parameters.getMaxNumMeteringAreas();
        flashModes =parameters.getSupportedFlashModes();
        //Not support switch flash mode if only one option available
        if(flashModes==null || flashModes.size()<=1) {
            flashModes =null;
        }else{
            List<String> targetFlashModes =new ArrayList<String>();
            targetFlashModes.add(Camera.Parameters.FLASH_MODE_OFF);
            if(flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                targetFlashModes.add(Camera.Parameters.FLASH_MODE_ON);
            }
            if(flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                targetFlashModes.add(Camera.Parameters.FLASH_MODE_AUTO);
            }
            if(flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                targetFlashModes.add(Camera.Parameters.FLASH_MODE_TORCH);
            }
            flashModes =targetFlashModes;
        }
    }

    /**
     * Signals that no usable 4:3 size exists; surfaceCreated catches it and shows its message on
     * the error page.
     */
    private class CameraInitException extends Exception{
        public CameraInitException(String msg){
            super(msg);
        }
    }

    /**
     * The overlay is sized to the 4:3 preview area and stretched with FIT_XY to fill it.
     */
    private void showFrameOverlay(String frameType) {
        if(frameType!=null){
            int frameDrawable=0;
            switch (frameType){
                case "1":
                    frameDrawable=R.drawable.frame_scene_photo;
                    break;
                case "0":
                    frameDrawable=R.drawable.frame_id_card;
                    break;
            }
            if(frameDrawable>0){
                ImageView ivFrame = new ImageView(this);
                ViewGroup.LayoutParams layoutParams =new ViewGroup.LayoutParams(screenWidth,previewHeight);
                ivFrame.setLayoutParams(layoutParams);
                ivFrame.setScaleType(ImageView.ScaleType.FIT_XY);
                ivFrame.setImageResource(frameDrawable);
                ViewGroup parentView =(ViewGroup) surfaceView.getParent();
                // Inserting at index 1 draws the frame above the parent's first child and below
                // the views after it.
                parentView.addView(ivFrame,1);
            }
        }
    }

    /**
     * Picks the largest 4:3 preview size, and the 4:3 picture size that is largest at or below
     * 1280×960 pixels, else the smallest above that; if either is missing, CameraInitException is
     * thrown.
     */
    private void setPreviewAndPictureSize(Camera.Parameters parameters) throws CameraInitException{
        // select preview size
        List<Camera.Size> previewSizes =parameters.getSupportedPreviewSizes();
        Camera.Size previewSize =null;
        if(previewSizes !=null && previewSizes.size()>0) {
            //sort preview size list from large to small
            Collections.sort(previewSizes, new Comparator<Camera.Size>() {
                public int compare(Camera.Size left, Camera.Size right) {
                    return compareSizes(left, right);
                }

                // Descending by width, then by height for equal widths, so the loop below meets
                // the largest sizes first.
                public int compareSizes(Camera.Size left, Camera.Size right) {
                    int diff = left.width - right.width;
                    if (diff != 0)
                        return -diff;
                    return right.height - left.height;
                }
            });

            //find the largest 4:3 preview size
            for (Camera.Size candidatePreviewSize : previewSizes) {
                // A size is 4:3 when height/3 equals width/4: for 1280x960 both are 320, while
                // 1920x1080 gives 360 against 480 and is skipped.
                float ratioHeight = (float) candidatePreviewSize.height / 3;
                float ratioWidth = (float) candidatePreviewSize.width / 4;
                if (ratioHeight == ratioWidth) {
                    previewSize = candidatePreviewSize;
                    break;
                }
            }
        }
        // With no 4:3 preview size, the preview would not match the fixed 4:3 surface, so setup
        // stops here.
        if (previewSize == null) {
            throw new CameraInitException(getString(R.string.comm_msg_camera_init_failed));
        } else {
            Logger.log("previewSize: " + previewSize.width + "," + previewSize.height);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }

        // select picture size
        List<Camera.Size> pictureSizes =parameters.getSupportedPictureSizes();
        Camera.Size pictureSize =null;
        if(pictureSizes!=null && pictureSizes.size()>0) {
            List<Camera.Size> smallerSizes =new ArrayList<Camera.Size>();
            List<Camera.Size> biggerSizes =new ArrayList<Camera.Size>();
            for (Camera.Size candidatePictureSize : pictureSizes){
                float ratioHeight = (float) candidatePictureSize.height / 3;
                float ratioWidth = (float) candidatePictureSize.width / 4;
                if (ratioHeight == ratioWidth) {
                    // 1228800 equals 1280×960, so 1280x960 counts as within the limit. With 4:3
                    // sizes 4000x3000, 2048x1536, 1280x960 and 640x480, the result is 1280x960;
                    // with only 4000x3000 and 2048x1536, it is 2048x1536.
                    if(candidatePictureSize.width*candidatePictureSize.height<= 1228800){
                        smallerSizes.add(candidatePictureSize);
                    }else{
                        biggerSizes.add(candidatePictureSize);
                    }
                }
            }
			//prefer the largest size within the limit, else the smallest larger one
            if(smallerSizes.size()>0){
                //从大到小排序
                Collections.sort(smallerSizes, new Comparator<Camera.Size>() {
                    @Override
                    public int compare(Camera.Size o1, Camera.Size o2) {
                        // Comparing width alone is enough here, because every size in these lists
                        // is 4:3, so height grows with width.
                        return compareSizes(o1,o2);
                    }
                    public int compareSizes(Camera.Size size1,Camera.Size size2){
                        return size2.width -size1.width;
                    }
                });
                pictureSize =smallerSizes.get(0);
            }else if(biggerSizes.size()>0){
				//从小到大排序
                Collections.sort(biggerSizes, new Comparator<Camera.Size>() {
                    @Override
                    public int compare(Camera.Size o1, Camera.Size o2) {
                        return compareSizes(o1,o2);
                    }
                    public int compareSizes(Camera.Size size1,Camera.Size size2){
                        return size1.width - size2.width;
                    }
                });
                pictureSize =biggerSizes.get(0);
            }
        }
        // A camera with no 4:3 picture size at all cannot be used by this screen.
        if(pictureSize ==null) {
            throw new CameraInitException(getString(R.string.comm_msg_camera_init_failed));
        }else{
            Logger.log("pictureSize: " + pictureSize.width + "," + pictureSize.height);
            parameters.setPictureSize(pictureSize.width,pictureSize.height);
        }
    }

    private void showErrorResource(int errorResId) {
        showErrorPage(getString(errorResId));
    }

    /**
     * Every child of the outer wrapper is hidden, and the dialog cannot be dismissed, so its only
     * button is the way out, and it closes the activity.
     */
    private void showErrorPage(String message) {
        ViewGroup allWrapper =findViewById(R.id.layoutAllWrapper);
        int childCount =allWrapper.getChildCount();
        for (int i=0;i<childCount;i++){
            allWrapper.getChildAt(i).setVisibility(View.GONE);
        }
        ConfirmDialog dialog =new ConfirmDialog(this,message);
        dialog.hideNegativeButton();
        dialog.setPositiveAction(new CustomDialog.PositiveAction() {
            @Override
            public void perform(View view) {
                finishWithAnim();
            }
        });
        dialog.setDismissible(false);
        dialog.show();
    }

    private void takePhoto() {
        // The guard makes the shutter a no-op while the camera is closed or the preview is
        // stopped; the progress dialog stays up until the capture succeeds or fails.
        if(camera!=null && previewing){
            showProgressDialog();
            // The empty doFocus keeps whatever focus areas are set, so a tapped point remains the
            // focus target for the shot.
            autoFocus(autoFocusCallback, new FocusTask(){
				@Override
                public void doFocus() {
                    //auto focus before take picture
                }
                @Override
                public void onFocusFailed() {
                    onTakePhotoFailed();
                }
            });
        }
    }

    /**
     * Shared failure path for a focus failure, an empty capture and a failed save: it removes the
     * spinner and shows a message for 3 seconds.
     */
    private void onTakePhotoFailed(){
        dismissProgress();
        showMessage(getString(R.string.photo_msg_take_failed), 3000);
    }

    private void doTakePicture(){
        // Turns the sensor image upright for the controls' orientation: 0 gives 90 degrees and 270
        // gives 0.
        final int rotation = (currentOrientation +90) % 360;
        camera.takePicture(new Camera.ShutterCallback() {
            public void onShutter() {
            }
        }, null, new Camera.PictureCallback() {
            public void onPictureTaken(final byte[] data, Camera camera) {
                if(data==null || data.length==0){
                    // The capture stopped the preview; it runs again for another try.
                    camera.startPreview();
                    onTakePhotoFailed();
                }else {
                    // Decoding, rotating and writing run on the thread pool so the UI thread stays
                    // free; the result is handled on the UI thread in onPostExecute.
                    new AsyncTask<Void, Void, Boolean>() {

                        @Override
                        protected Boolean doInBackground(Void... voids) {
                            return processPhoto(voids);
                        }

                        @Override
                        protected void onPostExecute(Boolean o) {
                            onPhotoSaved(o);
                        }

                        // Returns false when decoding or rotation yields null or any step throws;
                        // the captured bytes and the rotation value are read from the enclosing
                        // callback.
                        protected Boolean processPhoto(Void... voids) {
                            try {
                                Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length);
								if(photo==null){
                                    return false;
                                }
                                Bitmap rotatedPhoto = BitmapUtils.rotateBitmap(photo, rotation);
                                if(rotatedPhoto==null){
                                    return false;
                                }
                                FileUtils.saveBitmap(rotatedPhoto, tmpPhotoFile);
                                // Only the rotated bitmap is recycled here, once it has been
                                // written to the temporary file.
                                rotatedPhoto.recycle();
                                return true;
                            } catch (Exception e) {
                                Logger.log("takePhoto doInBackground error",e);
                                return false;
                            }
                        }
                        protected void onPhotoSaved(Boolean success) {
                            if(success){
                                Intent intent =new Intent(PhotoCameraActivity.this, PhotoPreviewActivity.class);
                                intent.putExtra("tmpOutputPath",tmpPhotoFile.getAbsolutePath());
                                intent.putExtra("outputPath",photoFile.getAbsolutePath());
                                // The progress dialog is dismissed only after the preview activity
                                // has been started, so the screen stays blocked until the handoff.
                                startActivityForResult(intent,REQUEST_CODE_PREVIEW);
                                dismissProgress();
                            }else{
                                // The capture stopped the preview; it runs again for another try.
                                if(PhotoCameraActivity.this.camera!=null){
                                    PhotoCameraActivity.this.camera.startPreview();
                                }
                                onTakePhotoFailed();
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            }
        });

    }

    /**
     * Only an OK result from the preview is passed on, and only then does this screen close; any
     * other result leaves the user here to shoot again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode){
            case REQUEST_CODE_PREVIEW:
                if(resultCode==RESULT_OK){
                    //confirm photo
                    setResult(RESULT_OK);
                    finish();
                }
        }
    }

    /**
     * Reuses a single dialog; the spinner view can be looked up only after the first show, so the
     * init flag hides it just once, on creation.
     */
    public void showProgressDialog(){
        boolean init =false;
        if(progressDialog==null){
            progressDialog =new ProgressDialog(this, R.style.Dialog_TransparentProgress);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            init =true;
        }
        progressDialog.show();
        if(init) {
            ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(android.R.id.progress);
            progressBar.setVisibility(View.GONE);
        }
    }

    private void switchFlashMode() {
        // Example: with [off, on, auto] and index 2, the increment gives 3, which wraps to 0, so
        // the flash is turned off. Each press applies the new mode at once and updates the icon
        // and message.
        if(camera!=null && previewing && flashModes!=null){
            flashModeIndex++;
            if(flashModeIndex>=flashModes.size()){
                flashModeIndex=0;
            }
            String curFlashMode =flashModes.get(flashModeIndex);
            Camera.Parameters parameters =camera.getParameters();
            parameters.setFlashMode(curFlashMode);
            camera.setParameters(parameters);
            int flashModeDrawable=0;
            int messageId=0;
            switch(curFlashMode){
                case Camera.Parameters.FLASH_MODE_OFF:
                    flashModeDrawable = R.drawable.flash_off;
                    messageId =R.string.comm_msg_flash_off;
                    break;
                case Camera.Parameters.FLASH_MODE_ON:
                    flashModeDrawable =R.drawable.flash_on;
                    messageId =R.string.comm_msg_flash_on;
                    break;
                case Camera.Parameters.FLASH_MODE_AUTO:
                    flashModeDrawable =R.drawable.flash_auto;
                    messageId =R.string.comm_msg_flash_auto;
                    break;
                case Camera.Parameters.FLASH_MODE_TORCH:
                    flashModeDrawable =R.drawable.flash_torch;
                    messageId =R.string.comm_msg_flash_torch;
                    break;
            }
            if(flashModeDrawable>0){
                flashModeButton.setImageResource(flashModeDrawable);
            }
            if(messageId >0){
                showMessage(getString(messageId), 3000);
            }
        }
    }

    private void showMessage(String msg, int duration){
        // A pending or running fade from an earlier message is cancelled. Alpha is reset because a
        // finished fade leaves the layout at 0.
        handler.removeCallbacks(hideMessageTask);
        if(messageAnimator!=null){
            // Cancelling an ObjectAnimator also runs its end listener, which hides the layout; it
            // is made visible again below, after the text is set.
            messageAnimator.cancel();
        }
        messageLayout.clearAnimation();
        messageLayout.setVisibility(View.GONE);
        messageText.setText(msg);
        messageLayout.setAlpha(1.0f);
        messageLayout.setVisibility(View.VISIBLE);
        handler.postDelayed(hideMessageTask,duration);
    }

    private Runnable hideMessageTask =new Runnable() {
        @Override
        public void run() {
            // A 300 ms fade from full to no opacity, after which the end listener hides the
            // layout.
            ObjectAnimator animator = ObjectAnimator.ofFloat(messageLayout, "alpha", 1f, 0f).setDuration(300);
            messageAnimator = animator;
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The view is read back from the animator's target rather than from the field.
                    View messageLayout =(View) ((ObjectAnimator)animation).getTarget();
                    if(messageLayout!=null) {
                        messageLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Both accelerometer listeners are removed while the screen is not in the foreground.
        stopShakeDetector();
        stopRotationSensor();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The delay gives the surface time to open the camera; if the camera is still null when
        // the message arrives, the handler does nothing.
        autoFocusHandler.postDelayed(new Runnable() {
            public void run() {
                autoFocusHandler.obtainMessage(MSG_AUTO_FOCUS).sendToTarget();
            }
        }, 1000);
        startShakeDetector();
        startRotationSensor();
    }

    /**
     * Holds the activity weakly, so a queued message does not keep a finished activity reachable;
     * if the activity is gone, the message is dropped.
     */
    private static class AutoFocusHandler extends Handler {
        private final WeakReference<PhotoCameraActivity> activityRef;
        public AutoFocusHandler(PhotoCameraActivity activity){
            this.activityRef = new WeakReference<PhotoCameraActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            final PhotoCameraActivity activity = activityRef.get();
            if(activity!=null){
                switch(msg.what){
                    case MSG_AUTO_FOCUS:
                        // Refocusing is skipped while another focus is in progress or while the
                        // camera is closed.
                        if (!activity.focusing && activity.camera != null) {
                            activity.autoFocus(activity.focusCallback, new FocusTask() {
                                public void doFocus() {
                                    Camera.Parameters parameters = activity.camera.getParameters();
                                    // Resets focus and metering to the whole frame, replacing any
                                    // area set by a tap.
                                    activity.applyCenterAreas(parameters);
                                    activity.camera.setParameters(parameters);
                                }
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
     * Used for taps and automatic refocus; it only shows the outcome on the indicator.
     */
    private Camera.AutoFocusCallback focusCallback = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            if(success){
                focusIndicator.showSuccess();
            }else{
                focusIndicator.showFail();
            }
        }
    };

    /**
     * Used by the shutter: the picture is taken only after a successful focus, and a failed focus
     * ends the attempt through onTakePhotoFailed.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            if(success){
                focusIndicator.showSuccess();
                doTakePicture();
            }else {
                focusIndicator.showFail();
                onTakePhotoFailed();
            }
        }
    };

    /**
     * Sets focusing, cancels any pending focus, lets the task set areas, moves the indicator to
     * the center of the first focus area, or to 0,0 if there is none, and then starts focusing. On
     * any exception, the task's onFocusFailed runs and focusing is cleared.
     */
    private void autoFocus(Camera.AutoFocusCallback cb, FocusTask focusTask) {
        try{
            focusing = true;
            camera.cancelAutoFocus();
            focusTask.doFocus();
            List<Camera.Area> focusAreas = camera.getParameters().getFocusAreas();
            if(focusAreas!=null && focusAreas.size()>0){
                Camera.Area focusArea =focusAreas.get(0);
                focusIndicator.showAt(focusArea.rect.exactCenterX(),focusArea.rect.exactCenterY());
            }else{
                focusIndicator.showAt(0f,0f);
            }
            camera.autoFocus(cb);
        }catch(Exception e){
            Logger.log("autoFocus error",e);
            focusTask.onFocusFailed();
            focusing=false;
        }
    }

    /**
     * 计算焦距和测光区域
     */
    private Rect calcFocusRect(float x, float y, float coefficient) {
        // Maps a view point onto the camera's -1000..1000 area grid. Example: with a width of 1080
        // and a height of 1440, a touch at 540,720 gives center 0,0 and the rect -120,-90,120,90.
        int focusWidth =Math.round(240f*coefficient);
        int focusHeight =Math.round(180f*coefficient);
        int centerX = Math.round(x * 2000f / screenWidth - 1000f);
        int centerY = Math.round(y * 2000f / previewHeight - 1000f);
        int left = centerX - focusWidth/ 2;
        int top = centerY - focusHeight/ 2;
        int right = left + focusWidth;
        int bottom = top + focusHeight;
        // The rect is shifted, not shrunk, at an edge: a touch at x=0 gives left -1120, which is
        // clamped to -1000, with right moved to -760.
        if (left < -1000) {
            left = -1000;
            right =left+ focusWidth;
        } else if (right > 1000) {
            right = 1000;
            left =right- focusWidth;
        }
        if (top < -1000) {
            top = -1000;
            bottom = top + focusHeight;
        } else if (bottom > 1000) {
            bottom = 1000;
            top = bottom - focusHeight;
        }
        return new Rect(left, top, right, bottom);
    }

    /**
     * 为相机设置居中焦距与测光区域
     */
    private void applyCenterAreas(Camera.Parameters parameters) {
        // Each area covers the full -1000..1000 grid with the minimum weight, 1, and is set only
        // when the camera reports support for that kind of area.
        if(maxFocusAreas>0){
            Rect centerRect = new Rect(-1000,-1000,1000, 1000);
            Camera.Area centerArea = new Camera.Area(centerRect,1);
            List<Camera.Area> focusList = new ArrayList<Camera.Area>();
            focusList.add(centerArea);
            parameters.setFocusAreas(focusList);
        }
        if(maxMeteringAreas>0){
            Rect centerRect = new Rect(-1000,-1000,1000, 1000);
            Camera.Area centerArea = new Camera.Area(centerRect,1);
            List<Camera.Area> meteringList = new ArrayList<Camera.Area>();
            meteringList.add(centerArea);
            parameters.setMeteringAreas(meteringList);
        }
    }

    /**
     * doFocus runs inside autoFocus's try block to set the parameters before focusing starts;
     * onFocusFailed runs if any step there throws.
     */
    private interface FocusTask{

        public void doFocus();

        public void onFocusFailed();
    }

    private void startShakeDetector() {
        // SENSOR_DELAY_UI sets how often the shake detector receives accelerometer readings.
        sensorManager.registerListener(shakeDetector, sensor, SensorManager.SENSOR_DELAY_UI);
	}

    private void stopShakeDetector() {
        sensorManager.unregisterListener(shakeDetector, sensor);
    }

    private void startRotationSensor() {
        // With a fixed orientation, the rotation listener is never registered, so the controls
        // stay at the angle set in initialize.
        if(fixedOrientation==null){
            sensorManager.registerListener(rotationListener, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    private void stopRotationSensor() {
        // Mirrors startRotationSensor, so only a listener that was registered is removed.
        if(fixedOrientation==null){
            sensorManager.unregisterListener(rotationListener, sensor);
        }
    }

    /**
     * Holds the activity weakly, like AutoFocusHandler, and applies orientation changes reported
     * by the rotation listener.
     */
    private static class OrientationHandler extends Handler {
        private final WeakReference<PhotoCameraActivity> activityRef;
        public OrientationHandler(PhotoCameraActivity activity) {
            this.activityRef = new WeakReference<PhotoCameraActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final PhotoCameraActivity activity = activityRef.get();
            if(activity!=null){
                switch(msg.what){
                    case MSG_SET_ORIENTATION:
                        int targetOrientation =msg.arg1;
                        // Targets of 180 are ignored, so the controls only ever take the other
                        // orientations the listener reports.
                        if(activity.currentOrientation!=targetOrientation && targetOrientation!=180){
                            activity.rotateViews(activity.currentOrientation,targetOrientation,true);
                            activity.currentOrientation =targetOrientation;
                        }
                        break;
                }
            }
        }
    }
	
    private void rotateViews(int currentOrientation, int targetOrientation,boolean withAnimation) {
        // Converts sensor degrees to view rotation: 270 becomes -90, negated to 90, and 90 becomes
        // -90, so the controls turn opposite to the device.
        float startAngle =-(currentOrientation >180?currentOrientation -360:currentOrientation);
		float targetAngle =-(targetOrientation >180?targetOrientation -360:targetOrientation);
        if(withAnimation){
            AnimatorSet animatorSet =new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(backButton,"rotation",startAngle, targetAngle),
                    ObjectAnimator.ofFloat(flashModeButton,"rotation",startAngle, targetAngle),
                    ObjectAnimator.ofFloat(shutterButton,"rotation",startAngle, targetAngle),
                    ObjectAnimator.ofFloat(messageLayout,"rotation",startAngle, targetAngle)
            );
            // All four controls turn together over 300 ms from the old angle to the new one.
            animatorSet.setDuration(300).start();
        }else{
            backButton.setRotation(targetAngle);
            flashModeButton.setRotation(targetAngle);
            shutterButton.setRotation(targetAngle);
            messageLayout.setRotation(targetAngle);
        }
    }

}
