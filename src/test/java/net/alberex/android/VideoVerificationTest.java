/*
 * Drives VideoVerificationActivity's recording wizard under Robolectric, with shadow cameras,
 * camcorder profiles and media players set up per test. Robolectric creates no surfaces and
 * produces no video, so helpers raise the surface callbacks by hand on the newest view in
 * video_container and write each clip's file themselves. A step is recorded by tapping the first
 * button, creating the recording surface and waiting for the next step's banner text. The tests
 * cover the path from MainActivity's banner to the pending user state, a recording interrupted by
 * a pause, a recorder that cannot start, and releasing a replay's player.
 */
package net.alberex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

public class VideoVerificationTest extends AppTest {

    /**
     * Kept so tests can drive the lifecycle, for example pause and resume.
     */
    private ActivityController<VideoVerificationActivity> controller;
    private VideoVerificationActivity video;

    /** The device: a back and a front camera that record 480p video, or that can't record at all. */
    private void cameras(boolean recording) {
        // Id 0 is the back camera and id 1 the front one.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
            // With recording false, the cameras exist but neither has a 480p profile.
            if (recording) {
                ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_480P,
                        ShadowCamcorderProfile.createProfile(3, CamcorderProfile.QUALITY_480P, 0, 2, 2000000, 30, 720, 480, 0, 0, 0, 0));
            }
        }
    }

    private SurfaceView surface() {
        ViewGroup container = (ViewGroup) video.findViewById(R.id.video_container);
        // Takes the container's last child as the current view, and the cast fails if that child
        // is not a SurfaceView.
        return (SurfaceView) container.getChildAt(container.getChildCount() - 1);
    }

    /** The surface of the step's video view comes up, as the window does it. */
    private void surfaceCreated() {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface()).getFakeSurfaceHolder();
        // Calls every callback the activity registered on the fake holder.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /** The surface of a view taken off the screen goes, as the window does it. */
    private void surfaceDestroyed(SurfaceView surface) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
    }

    private String bannerText() {
        // Null while the banner is hidden, so a check can tell a hidden banner from any text.
        return video.findViewById(R.id.verification_info_banner).getVisibility() != View.VISIBLE ? null
                : ((TextView) video.findViewById(R.id.verification_info_text)).getText().toString();
    }

    /** The wizard at its first step, on a device with both cameras. */
    private void openWizard() {
        cameras(true);
        controller = Robolectric.buildActivity(VideoVerificationActivity.class).setup();
        video = controller.get();
        // The first step's view needs its surface before anything can be shown or recorded.
        surfaceCreated();
    }

    private void tapButton(int index) {
        ViewGroup buttons = (ViewGroup) video.findViewById(R.id.button_container);
        buttons.getChildAt(index).findViewById(R.id.button_action).performClick();
        // Lets the work the click posted run on the main looper.
        idleFor(100);
    }

    /** Records a step; the recorder's file is the device's part. */
    private void record(String clip, int bannerText) throws Exception {
        // The first button starts recording, and the recording view then gets its surface.
        tapButton(0);
        surfaceCreated();
        // The next step's info text appears only once the recording has ended.
        waitFor("the recording", () -> ((TextView) video.findViewById(R.id.verification_info_text)).getText()
                .toString().equals(app.getString(bannerText)));
        // Writes "video 1" or "video 2" to the path the activity gives for the clip, so there is a
        // file to upload or replay.
        try (FileOutputStream out = new FileOutputStream(video.getVideoDirectory(clip))) {
            out.write(("video " + clip).getBytes());
        }
    }

    @Test
    public void bannerStartsTheWizardAndTheVideosReachTheServer() throws Exception {
        MainActivity activity = startApp();
        login(activity, "anna@example.com", "secret1");
        TextView description = (TextView) activity.findViewById(R.id.description);
        // The banner is the description text's parent view.
        View banner = (View) description.getParent();
        waitFor("the banner", () -> banner.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.user_verification_banner_state_not_enrolled), description.getText().toString());

        banner.performClick();
        idleFor(100);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Both permissions are granted in the shadow app before the result is delivered, so later
        // permission checks pass too.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Robolectric only records the activity MainActivity started, so it is built here from
        // that intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        cameras(true);
        controller = Robolectric.buildActivity(VideoVerificationActivity.class, intent).setup();
        video = controller.get();
        surfaceCreated();

        // Clip 1 leads to step 2's text, and clip 2 to step 3's.
        record("1", R.string.video_verification_banner_info_2);
        record("2", R.string.video_verification_banner_info_3);
        // The user submits and leaves at once; the answer still ends the wizard.
        ((ViewGroup) video.findViewById(R.id.button_container)).getChildAt(0).findViewById(R.id.button_action).performClick();
        // Pausing right after the click mimics leaving while the answer is still pending.
        controller.pause();
        waitFor("the answer", video::isFinishing);

        // The answer shows first in the user's state, then in the main screen's banner text.
        waitFor("the pending state", () -> CarSharingApplication.userDataProvider().getCurrentUser()
                .hasState("video_verification_pending"));
        waitFor("the pending banner", () -> app.getString(R.string.user_verification_banner_state_pending)
                .equals(description.getText().toString()));
        assertTrue(banner.getVisibility() == View.VISIBLE);
    }

    @Test
    public void leavingDuringARecordingStartsItOverOnReturn() throws Exception {
        openWizard();
        tapButton(0);
        surfaceCreated();
        // Part of a recording runs before the pause, and after resume the surface is created
        // again.
        runFor(2000);
        controller.pause().resume();
        surfaceCreated();
        runFor(1500);
        // 1500 ms after returning, the banner is still hidden, so a recording is under way;
        // waitFor then expects step 2 once it ends.
        assertNull("still recording", bannerText());
        waitFor("the next step", () -> app.getString(R.string.video_verification_banner_info_2).equals(bannerText()));
    }

    @Test
    public void aRecorderThatFailsLeadsBackToTheButtons() throws Exception {
        // With no camcorder profiles, starting a recording fails.
        cameras(false);
        controller = Robolectric.buildActivity(VideoVerificationActivity.class).setup();
        video = controller.get();
        tapButton(0);
        surfaceCreated();
        idleFor(100);
        // The wizard is back at step 1's text with both buttons shown.
        assertEquals(app.getString(R.string.video_verification_banner_info_1), bannerText());
        assertEquals(2, ((ViewGroup) video.findViewById(R.id.button_container)).getChildCount());
    }

    @Test
    public void aReplayIsLetGoWhenItsStepEnds() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects, in order, the shadow of every MediaPlayer the activity creates.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        openWizard();
        record("1", R.string.video_verification_banner_info_2);
        // Gives clip 1 a 3000 ms duration and no preparation delay, so the shadow player can load
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getVideoDirectory("1")), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Taken now, while the replay view is the newest in the container.
        SurfaceView replay = surface();
        surfaceCreated();
        // Moving on ends the replay step, and its surface is then torn down as the window would
        // do.
        tapButton(0);
        surfaceDestroyed(replay);
        // END is the state MediaPlayer enters after release().
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }
}
