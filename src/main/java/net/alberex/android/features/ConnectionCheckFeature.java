/*
 * Enables a feature once INTERNET and ACCESS_NETWORK_STATE are both held. onEnableFeature, called
 * from BaseFeature.onAttach, hands the check to the dispatcher. A grant reaches
 * startInternetConnection, which finishes setup with success, and a plain or permanent denial
 * finishes it with failure. Either way finishFeatureSetup detaches the fragment, so the outcome is
 * read afterward from isEnabled.
 */
package net.alberex.android.features;

import android.Manifest;
import android.support.annotation.NonNull;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class ConnectionCheckFeature extends BaseFeature {

    @Override
    protected void onEnableFeature() {
        ConnectionCheckFeaturePermissionsDispatcher.startInternetConnectionWithCheck(this);
    }

    @NeedsPermission({Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE})
    protected void startInternetConnection() {
        finishFeatureSetup(true);
    }

    @OnPermissionDenied({Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE})
    protected void onDenied() {
        finishFeatureSetup(false);
    }

    @OnNeverAskAgain({Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE})
    protected void onDeniedPermanently() {
        finishFeatureSetup(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding the dispatcher never sees the answer and setup never finishes.
        ConnectionCheckFeaturePermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
