package net.alberex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

public class VideoVerificationTest extends AppTest {

    private VideoVerificationActivity video;

    /** The device: a back and a front camera that record 480p video. */
    private void cameras() {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
            ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_480P,
                    ShadowCamcorderProfile.createProfile(3, CamcorderProfile.QUALITY_480P, 0, 2, 2000000, 30, 720, 480, 0, 0, 0, 0));
        }
    }

    /** The surface of the step's video view comes up, as the window does it. */
    private void surfaceCreated() {
        ViewGroup container = (ViewGroup) video.findViewById(R.id.video_container);
        SurfaceView surface = (SurfaceView) container.getChildAt(container.getChildCount() - 1);
        SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    private void tapButton(int index) {
        ViewGroup buttons = (ViewGroup) video.findViewById(R.id.button_container);
        buttons.getChildAt(index).findViewById(R.id.button_action).performClick();
        idleFor(100);
    }

    /** Records a step; the recorder's file is the device's part. */
    private void record(String clip, int bannerText) throws Exception {
        tapButton(0);
        surfaceCreated();
        waitFor("the recording", () -> ((TextView) video.findViewById(R.id.verification_info_text)).getText()
                .toString().equals(app.getString(bannerText)));
        try (FileOutputStream out = new FileOutputStream(video.getVideoDirectory(clip))) {
            out.write(("video " + clip).getBytes());
        }
    }

    @Test
    public void bannerStartsTheWizardAndTheVideosReachTheServer() throws Exception {
        MainActivity activity = startApp();
        login(activity, "anna@example.com", "secret1");
        TextView description = (TextView) activity.findViewById(R.id.description);
        View banner = (View) description.getParent();
        waitFor("the banner", () -> banner.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.user_verification_banner_state_not_enrolled), description.getText().toString());

        banner.performClick();
        idleFor(100);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent intent = shadowOf(app).getNextStartedActivity();
        cameras();
        video = Robolectric.buildActivity(VideoVerificationActivity.class, intent).setup().get();
        surfaceCreated();

        record("1", R.string.video_verification_banner_info_2);
        record("2", R.string.video_verification_banner_info_3);
        tapButton(0);
        waitFor("the answer", video::isFinishing);

        waitFor("the pending state", () -> CarSharingApplication.userDataProvider().getCurrentUser()
                .hasState("video_verification_pending"));
        waitFor("the pending banner", () -> app.getString(R.string.user_verification_banner_state_pending)
                .equals(description.getText().toString()));
        assertTrue(banner.getVisibility() == View.VISIBLE);
    }
}
