/*
 * Gates CarDetailFragment.requestLocationUpdate behind the fine-location runtime permission.
 * requestLocationUpdateWithCheck either calls it at once or asks the fragment to request the
 * permission. The fragment must pass its permission result back into onRequestPermissionsResult,
 * which calls requestLocationUpdate only if the grant succeeded, and request code 4 ties the two
 * halves together.
 */
package net.alberex.android.fragment;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class CarDetailFragmentPermissionsDispatcher {

    static void requestLocationUpdateWithCheck(CarDetailFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_REQUESTLOCATIONUPDATE)) {
            target.requestLocationUpdate();
        } else {
            // The answer arrives later through the fragment's permission-result callback, which
            // must forward here with the same request code.
            target.requestPermissions(PERMISSION_REQUESTLOCATIONUPDATE, REQUEST_REQUESTLOCATIONUPDATE);
        }
    }

    static void onRequestPermissionsResult(CarDetailFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_REQUESTLOCATIONUPDATE:
                // When the app targets an API level below 23, a missing permission ends handling
                // here whatever grantResults holds.
                if ((PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_REQUESTLOCATIONUPDATE))) {
                    // Permission hasn't been granted
                    break;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.requestLocationUpdate();
                }
                break;
            default:
                break;
        }
    }

    private static final int REQUEST_REQUESTLOCATIONUPDATE = 4;

    private static final String[] PERMISSION_REQUESTLOCATIONUPDATE = new String[] {Manifest.permission.ACCESS_FINE_LOCATION};

    private CarDetailFragmentPermissionsDispatcher() {
    }
}
