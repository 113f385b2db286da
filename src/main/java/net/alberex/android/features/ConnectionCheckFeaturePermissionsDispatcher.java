/*
 * Runs ConnectionCheckFeature's permission check for INTERNET and ACCESS_NETWORK_STATE under
 * request code 1. startInternetConnectionWithCheck calls the target directly when both are held
 * and otherwise asks the system. onRequestPermissionsResult receives the answer through the
 * fragment and picks startInternetConnection, onDenied or onDeniedPermanently.
 */
package net.alberex.android.features;

import permissions.dispatcher.PermissionUtils;

final class ConnectionCheckFeaturePermissionsDispatcher {
    private static final int REQUEST_STARTINTERNETCONNECTION = 1;

    private static final String[] PERMISSION_STARTINTERNETCONNECTION = new String[] {"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE"};

    private ConnectionCheckFeaturePermissionsDispatcher() {
    }

    static void startInternetConnectionWithCheck(ConnectionCheckFeature target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_STARTINTERNETCONNECTION)) {
            target.startInternetConnection();
        } else {
                target.requestPermissions(PERMISSION_STARTINTERNETCONNECTION, REQUEST_STARTINTERNETCONNECTION);
        }
    }

    static void onRequestPermissionsResult(ConnectionCheckFeature target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STARTINTERNETCONNECTION:
                // Below target SDK 23 a permission still missing counts as a plain denial, and
                // grantResults is not consulted.
                if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_STARTINTERNETCONNECTION)) {
                    target.onDenied();
                    return;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startInternetConnection();
                } else {
                    // After a refusal, a cleared rationale flag is read as "don't ask again" and
                    // goes to onDeniedPermanently; with the flag set the refusal is a plain
                    // denial.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_STARTINTERNETCONNECTION)) {
                        target.onDeniedPermanently();
                    } else {
                        target.onDenied();
                    }
                }
                break;
            default:
                break;
        }
    }
}
