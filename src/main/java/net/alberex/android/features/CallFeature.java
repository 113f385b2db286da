package net.alberex.android.features;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import javax.inject.Inject;

import net.alberex.android.CarSharingApplication;
import net.alberex.android.R;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * A Feature that allows the user to call the service hotline.
 */
@RuntimePermissions
public class CallFeature extends BaseFeature {

    //region Public functions

    /** Calls the service hotline */
    public void callServiceHotline(final FragmentActivity activity) {
        enableFeature(activity);
    }

    //endregion

    //region Protected functions

    @Override
    protected void onEnableFeature() {
        CallFeaturePermissionsDispatcher.internalCallServiceHotlineWithCheck(this);
    }

    @NeedsPermission(Manifest.permission.CALL_PHONE)
    protected void internalCallServiceHotline() {
        final Intent callIntent = new Intent(Intent.ACTION_CALL);
        // NEW_TASK lets the injected Context start the activity even when that Context is not an
        // Activity.
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callIntent.setData(Uri.parse(getResources().getString(R.string.tel_service_hotline)));
        context.startActivity(callIntent);

        // The feature is left disabled and removed after the call starts, so every
        // callServiceHotline goes through enableFeature and the permission check again.
        finishFeatureSetup(false);
    }

    /**
     * A refusal removes the feature as well, so the next callServiceHotline asks again.
     */
    @OnPermissionDenied(Manifest.permission.CALL_PHONE)
    protected void onDenied() {
        finishFeatureSetup(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding is required so that a granted permission places the call.
        CallFeaturePermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    //endregion

    //region Injections
    @Inject protected Context context;
    //endregion

    //region Constructor

    public CallFeature() {
        // Injection must come first, because context is null until it runs. This feature is always
        // available.
        CarSharingApplication.getComponent().inject(this);

        isAvailable = true;
        isEnabled = false;
    }
    //endregion
}
