package net.alberex.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.inject.Inject;

import net.alberex.android.communication.requests.UserRequest;
import net.alberex.android.communication.requests.UserVerificationRequest;
import net.alberex.android.communication.responses.UserVerificationResponse;
import net.alberex.android.features.VideoVerificationFeature;
import net.alberex.android.model.UserAccount;
import net.alberex.android.view.AnimatedImageSequenceView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Lets the user go through the video verification process
 */
public class VideoVerificationActivity extends ActionBarActivity {
    /**
     * 1024 * 1024 * 3 = 3,145,728 bytes. Recording ends early if the file reaches this size.
     */
    private static final long RECORDING_MAX_FILE_SIZE_BYTE = 1024 * 1024 * 3; // 3MB
    private static final int INVALID_CAMERA_ID = -1;
    /**
     * Shared by the recorder's max duration and the progress timer.
     */
    private static final int RECORDING_DURATION_MS = 3000; // 3sec
    /**
     * Short pause between hiding the progress bar and switching state.
     */
    private static final int DELAY_AFTER_RECORDING_MS = 10;
    private static final String VIDEO_FIRST = "1";
    private static final String VIDEO_SECOND = "2";

    /**
     * The wizard runs in declaration order. The BUTTONS_ states offer retake actions that jump
     * back to the matching RECORD_ state.
     */
    enum WizardState {
        BUTTONS_BEGIN,
        RECORD_LICENSE,
        BUTTONS_NEXT,
        RECORD_FACE,
        BUTTONS_FINISH,
        SUBMITTING,
    }

    // Camera & Media related
    private Camera camera;
    private MediaRecorder mediaRecorder;
    protected SurfaceView previewView;

    // Handling of wizard state
    private WizardState state = WizardState.BUTTONS_BEGIN;

    @Bind(R.id.root)
    protected View root;

    // Progressbar for recording duration.
    @Bind(R.id.recording_progress_bar)
    protected View recordingProgressbar;

    // The button list container
    @Bind(R.id.button_container)
    protected ViewGroup buttonList;

    // Video view container where in certain steps the camera preview is shown.
    @Bind(R.id.video_container)
    protected ViewGroup videoViewContainer;

    // Verification banner
    @Bind(R.id.verification_info_banner)
    protected View verificationBanner;

    @Bind(R.id.verification_info_text)
    protected TextView verificationText;

    // Indicator for video verification submit
    @Bind(R.id.verification_submit_indicator)
    protected ProgressBar submitIndicator;

    // Verification illustration
    @Bind(R.id.animated_icon)
    protected AnimatedImageSequenceView animatedIcon;

    @Inject
    protected VideoVerificationFeature videoVerificationFeature;

    @Inject
    protected EventBus bus;

    /**
     * Runs on the main thread, so its runnables may touch views directly.
     */
    final Handler recordingHandler = new Handler(Looper.getMainLooper());

    /**
     * Checks if the video verification approach currently recording the video.
     */
    private boolean isRecording() {
        // True only while one of the two clips is being captured.
        return state == WizardState.RECORD_LICENSE || state == WizardState.RECORD_FACE;
    }

    /**
     * Sets the banner verification text.
     *
     * @param text Text to be set. If null, the field is removed from the UI.
     */
    private void setBannerText(@Nullable CharSequence text) {
        // A null text hides the whole banner, not just the text.
        verificationBanner.setVisibility(text != null ? View.VISIBLE : View.GONE);
        verificationText.setText(text);
    }

    /**
     * State machine for video verification. Moves through the states declared in {@link VideoVerificationActivity.WizardState}. Resets the
     * view on every call.
     */
    final void setWizardState(WizardState state) {
        // Resetting first removes the previous SurfaceView. Its surfaceDestroyed callback releases
        // that step's recorder and camera, so the next step can open a camera again.
        resetWizardState();
        this.state = state;

        switch (state) {
            case BUTTONS_BEGIN:
                animatedIcon.setAnimationSequence(new int[]{R.drawable.video_verification_icon_record_license_0,
                        R.drawable.video_verification_icon_record_license_1});
                addButton(R.string.video_verification_begin_button_proceed, android.R.drawable.ic_menu_camera,
                        () -> setWizardState(WizardState.RECORD_LICENSE));
                addButton(R.string.video_verification_begin_button_cancel, android.R.drawable.ic_menu_close_clear_cancel, () -> finish());
                // The back camera is opened here only to show the preview before the first
                // recording.
                camera = getCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
                setBannerText(getResources().getText(R.string.video_verification_banner_info_1));
                setupPreview(camera);
                break;
            case RECORD_LICENSE:
                // Opened again because leaving BUTTONS_BEGIN or BUTTONS_NEXT released the previous
                // camera.
                camera = getCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
                setupRecording(camera, VIDEO_FIRST, WizardState.BUTTONS_NEXT);
                setBannerText(null);
                break;
            case BUTTONS_NEXT:
                animatedIcon.setAnimationSequence(new int[]{R.drawable.video_verification_icon_record_face_0,
                        R.drawable.video_verification_icon_record_face_1});
                addButton(R.string.video_verification_next_button_proceed, android.R.drawable.ic_menu_camera,
                        () -> setWizardState(WizardState.RECORD_FACE));
                addButton(R.string.video_verification_next_button_retake, android.R.drawable.ic_menu_revert,
                        () -> setWizardState(WizardState.RECORD_LICENSE));
                addButton(R.string.video_verification_next_button_cancel, android.R.drawable.ic_menu_close_clear_cancel, () -> finish());
                setBannerText(getResources().getText(R.string.video_verification_banner_info_2));
                setupReplay(VIDEO_FIRST);
                break;
            case RECORD_FACE:
                // The second clip uses the front camera.
                camera = getCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
                setupRecording(camera, VIDEO_SECOND, WizardState.BUTTONS_FINISH);
                setBannerText(null);
                break;
            case BUTTONS_FINISH:
                addButton(R.string.video_verification_finish_button_submit, android.R.drawable.ic_menu_upload,
                        () -> submitVideoVerification());
                addButton(R.string.video_verification_finish_button_retake, android.R.drawable.ic_menu_revert,
                        () -> setWizardState(WizardState.RECORD_FACE));
                addButton(R.string.video_verification_finish_button_cancel, android.R.drawable.ic_menu_close_clear_cancel, () -> finish());
                setBannerText(getResources().getText(R.string.video_verification_banner_info_3));
                // Replays the clip just recorded so the user can decide whether to retake it.
                setupReplay(VIDEO_SECOND);
                break;
            case SUBMITTING:
                setBannerText(getResources().getText(R.string.video_verification_banner_submitting));
                // The indicator stays visible until a response arrives, since resetWizardState is
                // what hides it.
                submitIndicator.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Reset the UI
     */
    private void resetWizardState() {
        // SRC_ATOP tints the icon's drawn pixels with the color.
        animatedIcon.setColorFilter(getResources().getColor(R.color.corporate_green), PorterDuff.Mode.SRC_ATOP);
        animatedIcon.clearAnimationSequence();
        submitIndicator.setVisibility(View.GONE);
        buttonList.removeAllViews();
        // Only removes the view if it is still inside the container. Removing it ends its surface.
        if (previewView != null && previewView.getParent() == videoViewContainer) {
            videoViewContainer.removeView(previewView);
        }
    }

    /**
     * Delivered on the main thread while the activity exists, so an answer that comes while the
     * user is away still ends the submit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserVerificationResponse(UserVerificationResponse response) {
        if (response.didSucceed()) {
            // Refreshes the account details after a successful submit. The cached clips are
            // deleted only on success.
            new UserRequest().requestUserDetail(UserAccount.get(this));
            Toast.makeText(this, getResources().getText(R.string.video_verification_toast_submit_succeeded), Toast.LENGTH_LONG).show();
            clearVerificationVideoCache();
            finish();
        } else {

            // On failure the clips are kept, so the user can submit again from the finish screen.
            setWizardState(WizardState.BUTTONS_FINISH);
            Toast.makeText(this, getResources().getText(R.string.video_verification_toast_submit_failed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Adds a button to the button list. Applies the text resource id, icon drawable resource id and click event on the button.
     */
    private void addButton(@StringRes int stringRes, @DrawableRes int iconRes, Runnable onClick) {

        String caption = getResources().getString(stringRes);
        // Inflated without a parent. Layout params are created by addView, so they can only be
        // adjusted after it.
        ViewGroup root = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_button, null);
        Button button = (Button) root.findViewById(R.id.button_action);
        TextView text = (TextView) root.findViewById(R.id.button_text);
        text.setText(caption);
        ImageView icon = (ImageView) root.findViewById(R.id.button_icon);
        icon.setImageResource(iconRes);

        if (onClick != null) {
            button.setOnClickListener(view -> onClick.run());
        }

        buttonList.addView(root);
        ((LinearLayout.LayoutParams) root.getLayoutParams()).gravity = Gravity.CENTER;
        ((LinearLayout.LayoutParams) root.getLayoutParams()).weight = 1;
    }

    /**
     * Creates the preview surface for the camera. Camera should be already setup. Listener's surfaceCreate method setup's up the recording
     * process of the video. Surface destroy will release the media recorder and camera object.
     */
    public void setupRecording(Camera camera, @Nullable String videoSuffix, WizardState nextState) {
        // Without a camera, no preview view is added and the step shows no video.
        if (camera == null) {
            Timber.e("Failed to setup camera!");
            return;
        }

        previewView = new SurfaceView(this);
        previewView.getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {

                // A null suffix means preview only, with no file written.
                boolean isRecording = videoSuffix != null;

                try {
                    // When recording, the camera's own preview is not started; the recorder draws
                    // to the surface through setPreviewDisplay instead.
                    if (!isRecording) {
                        camera.setPreviewDisplay(holder);
                        camera.startPreview();
                    }
                    // The camera is unlocked even when only previewing. MediaRecorder.setCamera
                    // needs an unlocked camera, and releaseCamera locks it again before releasing.
                    camera.unlock();
                } catch (IOException ex) {
                    Timber.e(ex);
                }

                if (isRecording) {
                    try {
                        mediaRecorder = getMediaRecorder(camera, holder.getSurface(), videoSuffix, RECORDING_DURATION_MS);
                        mediaRecorder.start();
                        // The timer starts only after start() returns, so any failure above skips
                        // it.
                        startRecordingTimer(RECORDING_DURATION_MS, nextState);
                    } catch (Exception ex) {
                        Timber.e(ex);
                        // The step can't record: back to the buttons of the step before it.
                        recordingHandler.post(() -> setWizardState(WizardState.values()[state.ordinal() - 1]));
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                releaseMediaRecorder(mediaRecorder);
                releaseCamera(camera);
            }
        });
        videoViewContainer.addView(previewView);
    }

    /**
     * Starts the progress bar while recording
     *
     * @param recordingDuration Recording duration in milliseconds
     * @param nextState State to move to once the recording duration has passed
     */
    private void startRecordingTimer(long recordingDuration, WizardState nextState) {
        recordingProgressbar.setVisibility(View.VISIBLE);

        final long recordingBegin = System.currentTimeMillis();
        final Runnable recordingUpdate = new Runnable() {
            @Override
            public void run() {
                long recordingCurrentDuration = System.currentTimeMillis() - recordingBegin;
                if (recordingCurrentDuration >= recordingDuration) {
                    onFinish();
                } else {
                    onUpdate(recordingCurrentDuration);
                }
            }

            private void onFinish() {
                recordingProgressbar.setVisibility(View.INVISIBLE);
                // The recorder is not stopped here. The next state's reset removes the surface,
                // and surfaceDestroyed stops and releases the recorder and camera.
                recordingHandler.postDelayed(() -> setWizardState(nextState), DELAY_AFTER_RECORDING_MS);
            }

            private void onUpdate(float recordingCurrentDuration) {
                // Width grows in step with elapsed time. For example, a root 1080 px wide at 1500
                // of 3000 ms gives 540 px. onUpdate takes a float, so the division is not integer
                // division.
                recordingProgressbar.getLayoutParams().width = (int) (root.getMeasuredWidth() * recordingCurrentDuration / recordingDuration);
                recordingProgressbar.requestLayout();
                // Re-posts itself about every 33 ms, roughly 30 updates per second, until the
                // duration has passed.
                recordingHandler.postDelayed(this, 33);
            }
        };

        recordingHandler.post(recordingUpdate);

    }

    /**
     * Gets the media recorder configured with the specific parameters such as video format, codec, frame rate.
     */
    @Nullable
    private MediaRecorder getMediaRecorder(Camera camera, Surface preview, String videoSuffix, int recordingDuration) {
        MediaRecorder mediaRecorder = new MediaRecorder();

        // MediaRecorder requires this order: camera and source first, then output format, then
        // encoder and size settings, then prepare.
        mediaRecorder.setCamera(camera);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        CamcorderProfile profile;
        try {
            // The profile supplies format, codec, frame rate, size and bit rate together.
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
        } catch (Exception ex) {
            // In case 480p is not available
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
        }
        mediaRecorder.setOutputFormat(profile.fileFormat);

        mediaRecorder.setVideoEncoder(profile.videoCodec);
        mediaRecorder.setVideoFrameRate(profile.videoFrameRate);
        mediaRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);

        mediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
        // Same length as the on-screen timer, so the recorder may already have stopped by the time
        // the surface is torn down.
        mediaRecorder.setMaxDuration(recordingDuration);
        mediaRecorder.setMaxFileSize(RECORDING_MAX_FILE_SIZE_BYTE);
        mediaRecorder.setOutputFile(getVideoDirectory(videoSuffix));
        mediaRecorder.setPreviewDisplay(preview);

        try {
            mediaRecorder.prepare();
        } catch (RuntimeException | IOException ex) {
            Timber.e(ex);
            // On a failed prepare, the recorder is released here and null is returned to the
            // caller.
            releaseMediaRecorder(mediaRecorder);
            mediaRecorder = null;
        }

        return mediaRecorder;
    }

    /**
     * Media Recorder cleanup
     */
    private void releaseMediaRecorder(MediaRecorder mediaRecorder) {
        if (mediaRecorder != null) {
            try {
                // stop can throw, for instance after the max duration or file size already ended
                // the recording. Each step has its own guard, so reset and release still run.
                mediaRecorder.stop();
            } catch (Exception ex) {
                Timber.e(ex);
            }

            try {
                mediaRecorder.reset();
            } catch (Exception ex) {
                Timber.e(ex);
            }

            try {
                mediaRecorder.release();
            } catch (Exception ex) {
                Timber.e(ex);
            }
        }
    }

    /**
     * Setup of the preview video. Video is taken by the given video suffix.
     */
    private void setupReplay(String videoSuffix) {
        previewView = new SurfaceView(this);
        previewView.getHolder().addCallback(new SurfaceHolder.Callback() {
            MediaPlayer mediaPlayer;

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(getVideoDirectory(videoSuffix));
                    mediaPlayer.setDisplay(previewView.getHolder());
                    // Playback starts once prepared and loops until the surface is destroyed.
                    mediaPlayer.setOnPreparedListener(mp -> {
                        mp.setLooping(true);
                        mp.start();
                    });
                    mediaPlayer.prepare();
                } catch (IOException ex) {
                    Timber.e(ex);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mediaPlayer.stop();
                mediaPlayer.release();

                loadVideoAsBase64(VIDEO_FIRST);
                loadVideoAsBase64(VIDEO_SECOND);
            }
        });
        videoViewContainer.addView(previewView);
    }

    /**
     * Setup of camera preview.
     */
    public void setupPreview(Camera camera) {
        setupRecording(camera, null, null);
    }

    /**
     * Retrieves the camera object for the specific {@link android.hardware.Camera.CameraInfo type}.
     *
     * @return Camera object if available, otherwise null
     */
    @Nullable
    public Camera getCamera(int cameraInfo) {
        // Returns null when no camera faces that way, when the device has none, or when opening
        // fails.
        Camera androidCamera = null;
        int cameraID = findCamera(cameraInfo);

        if (cameraID == INVALID_CAMERA_ID) {
            Timber.e("Invalid camera id!");
            androidCamera = null;
        } else {
            int camerasNumber = Camera.getNumberOfCameras();
            if (camerasNumber == 0) {
                Timber.e("device has no camera");
                androidCamera = null;
            } else {
                try {
                    androidCamera = Camera.open(cameraID);
                    // Continuous video focus is set only on the back camera.
                    if (cameraInfo == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        Camera.Parameters cameraParameters = androidCamera.getParameters();
                        cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                        androidCamera.setParameters(cameraParameters);
                    }
                } catch (Exception ex) {
                    Timber.e(ex);
                    // A camera opened before the failure is let go, so later opens can have it.
                    releaseCamera(androidCamera);
                    androidCamera = null;
                }
            }
        }
        return androidCamera;
    }

    /**
     * Camera cleanup
     */
    private void releaseCamera(Camera camera) {
        if (camera != null) {
            try {
                // Relocks the camera that surfaceCreated unlocked. Each step is guarded, so a
                // camera that is already released only logs errors.
                camera.lock();
            } catch (Exception ex) {
                Timber.e("Camera already locked!");
            }

            try {
                camera.stopPreview();
            } catch (Exception ex) {
                Timber.e("Camera already stopped Preview!");
            }

            try {
                camera.release();
            } catch (Exception ex) {
                Timber.e("Camera already released!");
            }
        }
    }

    /**
     * Finds a camera which is of type {@link android.hardware.Camera.CameraInfo}
     *
     * @param camera Type of the camera, back or front camera
     * @return The camera id of the device
     */
    private int findCamera(int camera) {
        int cameraID = INVALID_CAMERA_ID;
        int numberCameras = Camera.getNumberOfCameras();

        for (int i = 0; i < numberCameras; i++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            // Takes the first camera with the requested facing. INVALID_CAMERA_ID means none was
            // found.
            if (cameraInfo.facing == camera) {
                cameraID = i;
                break;
            }
        }

        return cameraID;
    }

    /**
     * Checks whether the device has camera.
     */
    private boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * This method will send the video verification request to the server.
     */
    final void submitVideoVerification() {
        // Switched first so the submitting banner and indicator show while the files are read and
        // encoded.
        setWizardState(WizardState.SUBMITTING);

        String base64VideoFirst = loadVideoAsBase64(VIDEO_FIRST);
        String base64VideoSecond = loadVideoAsBase64(VIDEO_SECOND);

        // If either clip can't be read, nothing is sent and the finish buttons come back.
        if (base64VideoFirst == null) {
            Timber.e("Failed to fetch first video!");
            setWizardState(WizardState.BUTTONS_FINISH);
        } else if (base64VideoSecond == null) {
            Timber.e("Failed to fetch second video!");
            setWizardState(WizardState.BUTTONS_FINISH);
        } else {
            Timber.d("%d chars for first; %d chars for second", base64VideoFirst.length(), base64VideoSecond.length());
            new UserVerificationRequest().sendVerificationVideos(base64VideoFirst, base64VideoSecond);
        }
    }

    /**
     * Clears the caches for Video verification.
     */
    private void clearVerificationVideoCache() {
        File file = new File(getVideoDirectory(VIDEO_FIRST));
        if (file.exists()) file.delete();

        file = new File(getVideoDirectory(VIDEO_SECOND));
        if (file.exists()) file.delete();
    }

    /**
     * Loads the video with the given suffix as Base64 Encoded String from video cache directory of the application.
     */
    @Nullable
    final String loadVideoAsBase64(String videoSuffix) {
        File file = new File(getVideoDirectory(videoSuffix));
        // The file length sets the buffer size. A missing file makes FileInputStream throw, and
        // the result is null.
        byte[] bytes = new byte[(int) file.length()];
        String res = null;
        try (FileInputStream fis = new FileInputStream(file)) {
            fis.read(bytes);
            // Base64 grows data by 4/3. A 3,145,728-byte clip becomes 4,194,304 characters, plus
            // the line breaks that DEFAULT inserts.
            res = Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception ex) {
            Timber.e(ex);
        }
        return res;
    }

    /**
     * Gets the file location of a video by the given video suffix.
     */
    final String getVideoDirectory(String videoSuffix) {
        // A full file path, for example <cacheDir>/verification_1.mp4.
        return getCacheDir() + "/verification_" + videoSuffix + ".mp4";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_verification);

        // Keep screen on to prevent preview from turning off during video verification process.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getSupportActionBar().hide();
        ButterKnife.bind(this);

        // Every new activity starts at the first step. onResume then builds that step's UI.
        state = WizardState.BUTTONS_BEGIN;

        // Injection has to happen before bus is used.
        CarSharingApplication.getComponent().inject(this);
        bus.register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enters the current state. A recording interrupted by a pause starts over, because
        // onPause tore down its surface.
        setWizardState(state);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the surface releases the recorder and camera while the activity is not visible.
        // The recording timer stops too; onResume starts the step over with a new one.
        recordingHandler.removeCallbacksAndMessages(null);
        resetWizardState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bus.unregister(this);

        // The recorder is only released here when a recording state was active.
        if (isRecording()) {
            releaseMediaRecorder(mediaRecorder);
        }

        releaseCamera(camera);

        // Deletes both clips whether or not they were submitted.
        clearVerificationVideoCache();

        videoVerificationFeature.disableFeature();
    }
}
