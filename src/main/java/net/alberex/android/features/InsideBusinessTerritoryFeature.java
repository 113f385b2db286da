/*
 * Starts UserLocationService once fine location, coarse location and VIBRATE are granted, and
 * stops it when the feature is disabled. The constructor injects the context, builds one service
 * Intent used for both start and stop, and reads availability from a boolean resource, which
 * enableFeature checks before attaching the fragment. On a grant the service starts and setup
 * finishes enabled; any denial finishes it disabled and the service is not started.
 */
package net.alberex.android.features;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import javax.inject.Inject;

import net.alberex.android.CarSharingApplication;
import net.alberex.android.R;
import net.alberex.android.map.UserLocationService;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * A feature that tells the device/app relation to the server's territories.
 */
@RuntimePermissions
public class InsideBusinessTerritoryFeature extends BaseFeature {

    //region Protected functions

    @Override
    protected void onEnableFeature() {
        InsideBusinessTerritoryFeaturePermissionsDispatcher.startInsideBusinessTerritoryServiceWithCheck(this);
    }

    @Override
    protected void onDisableFeature() {
        // Reached only through disableFeature while isEnabled is true, which means after the
        // service was started; the same Intent identifies the service to stop.
        context.stopService(serviceIntent);
    }

    //endregion

    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.VIBRATE})
    protected void startInsideBusinessTerritoryService() {
        context.startService(serviceIntent);
        // Runs after startService, so isEnabled turns true only once the start was requested; the
        // fragment is then removed.
        finishFeatureSetup(true);
    }

    @OnShowRationale({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.VIBRATE})
    protected void showRationale(final PermissionRequest request) {
        // No explanation is shown: the request goes straight back to asking the system for the
        // permissions.
        request.proceed();
    }

    @OnPermissionDenied({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.VIBRATE})
    protected void onDenied() {
        finishFeatureSetup(false);
    }

    @OnNeverAskAgain({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.VIBRATE})
    protected void onDeniedPermanently() {
        finishFeatureSetup(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        InsideBusinessTerritoryFeaturePermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    //region Injections
    @Inject protected Context context;
    //endregion

    //region Private members
    private final Intent serviceIntent;
    //endregion

    //region Constructor

    public InsideBusinessTerritoryFeature() {
        // Must run before the next lines, which read the injected context.
        CarSharingApplication.getComponent().inject(this);

        this.serviceIntent = new Intent(this.context, UserLocationService.class);
        isAvailable = context.getResources().getBoolean(R.bool.feature_available_inside_business_territory);
        isEnabled = false;
    }
    //endregion
}
