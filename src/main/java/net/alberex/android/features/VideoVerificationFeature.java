/*
 * Opens VideoVerificationActivity once CAMERA and WRITE_EXTERNAL_STORAGE are granted.
 * enableFeature attaches the fragment, onAttach calls onEnableFeature, which hands the check to
 * its dispatcher, and the annotated methods report a grant or a refusal. Setup finishes as enabled
 * right after the activity is launched, not when verification completes, and the fragment removes
 * itself either way. Availability comes from a boolean resource read in the constructor.
 */
package net.alberex.android.features;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import javax.inject.Inject;

import net.alberex.android.CarSharingApplication;
import net.alberex.android.R;
import net.alberex.android.VideoVerificationActivity;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * A feature that starts the video verification of the user.
 */
@RuntimePermissions
public class VideoVerificationFeature extends BaseFeature {

    //region Constants
    public static final String VERIFICATION_NOT_ENROLLED = "video_verification_not_enrolled";
    public static final String VERIFICATION_PENDING = "video_verification_pending";
    public static final String VERIFICATION_APPROVED = "video_verification_approved";
    public static final String VERIFICATION_REJECTED = "video_verification_rejected";
    //endregion

    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    protected void startVideoVerification() {
        final Intent videoVerificationIntent = new Intent(getActivity(), VideoVerificationActivity.class);
        // The activity is started from the injected context rather than getActivity(), and a
        // non-Activity context needs a new task to launch one.
        videoVerificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(videoVerificationIntent);

        finishFeatureSetup(true);
    }

    /**
     * Both annotations sit on one method, so a permanent refusal ends exactly like a plain one.
     */
    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    protected void onDenied() {
        finishFeatureSetup(false);
    }

    @Override
    protected void onEnableFeature() {
        VideoVerificationFeaturePermissionsDispatcher.startVideoVerificationWithCheck(this);
    }

    /**
     * There is nothing to undo here; disableFeature only clears isEnabled.
     */
    @Override
    protected void onDisableFeature() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        VideoVerificationFeaturePermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    //region Injections
    @Inject protected Context context;
    //endregion

    //region Constructor

    public VideoVerificationFeature() {
        // Runs first because the next line reads the injected context.
        CarSharingApplication.getComponent().inject(this);

        // When this is false, enableFeature ignores every call and the fragment is never attached.
        isAvailable = context.getResources().getBoolean(R.bool.feature_available_video_verification);
        isEnabled = false;
    }
    //endregion
}
