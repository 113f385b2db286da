/*
 * Wraps CallFeature's hotline call in a CALL_PHONE permission check.
 * internalCallServiceHotlineWithCheck calls the target at once when the permission is held, and
 * otherwise asks through the fragment under request code 0. The fragment's
 * onRequestPermissionsResult later forwards the answer here, and it ends in either
 * internalCallServiceHotline or onDenied.
 */
package net.alberex.android.features;

import permissions.dispatcher.PermissionUtils;

final class CallFeaturePermissionsDispatcher {
    private static final int REQUEST_INTERNALCALLSERVICEHOTLINE = 0;

    private static final String[] PERMISSION_INTERNALCALLSERVICEHOTLINE = new String[] {"android.permission.CALL_PHONE"};

    private CallFeaturePermissionsDispatcher() {
    }

    static void internalCallServiceHotlineWithCheck(CallFeature target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_INTERNALCALLSERVICEHOTLINE)) {
            target.internalCallServiceHotline();
        } else {
                target.requestPermissions(PERMISSION_INTERNALCALLSERVICEHOTLINE, REQUEST_INTERNALCALLSERVICEHOTLINE);
        }
    }

    static void onRequestPermissionsResult(CallFeature target, int requestCode, int[] grantResults) {
        // Results carrying any other request code are ignored.
        switch (requestCode) {
            case REQUEST_INTERNALCALLSERVICEHOTLINE:
                // Below target SDK 23, a missing permission counts as a denial.
                if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_INTERNALCALLSERVICEHOTLINE)) {
                    target.onDenied();
                    return;
                }
                // The call goes ahead only when every entry in grantResults is a grant; any
                // refusal goes to onDenied.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.internalCallServiceHotline();
                } else {
                    target.onDenied();
                }
                break;
            default:
                break;
        }
    }
}
