/*
 * Runs InsideBusinessTerritoryFeature's check for fine location, coarse location and VIBRATE under
 * request code 2, with an extra rationale step. When the permissions are missing and the system
 * says a rationale should be shown, the target gets a PermissionRequest whose proceed asks the
 * system and whose cancel reports a denial; otherwise the system is asked directly.
 * onRequestPermissionsResult then picks the service start, onDenied or onDeniedPermanently.
 */
package net.alberex.android.features;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class InsideBusinessTerritoryFeaturePermissionsDispatcher {
    private static final int REQUEST_STARTINSIDEBUSINESSTERRITORYSERVICE = 2;

    private static final String[] PERMISSION_STARTINSIDEBUSINESSTERRITORYSERVICE = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.VIBRATE"};

    private InsideBusinessTerritoryFeaturePermissionsDispatcher() {
    }

    static void startInsideBusinessTerritoryServiceWithCheck(InsideBusinessTerritoryFeature target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_STARTINSIDEBUSINESSTERRITORYSERVICE)) {
            target.startInsideBusinessTerritoryService();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_STARTINSIDEBUSINESSTERRITORYSERVICE)) {
                target.showRationale(new StartInsideBusinessTerritoryServicePermissionRequest(target));
            } else {
                // Uses the same request code as proceed, so both paths land in the same result
                // case.
                target.requestPermissions(PERMISSION_STARTINSIDEBUSINESSTERRITORYSERVICE, REQUEST_STARTINSIDEBUSINESSTERRITORYSERVICE);
            }
        }
    }

    static void onRequestPermissionsResult(InsideBusinessTerritoryFeature target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STARTINSIDEBUSINESSTERRITORYSERVICE:
                // Below target SDK 23, a permission still missing after the prompt counts as a
                // plain denial, and grantResults is not looked at.
                if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_STARTINSIDEBUSINESSTERRITORYSERVICE)) {
                    target.onDenied();
                    return;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startInsideBusinessTerritoryService();
                } else {
                    // A refusal with the rationale flag cleared is treated as "don't ask again".
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_STARTINSIDEBUSINESSTERRITORYSERVICE)) {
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

    /**
     * Holds the feature only weakly, so a pending rationale request does not keep a discarded
     * fragment reachable.
     */
    private static final class StartInsideBusinessTerritoryServicePermissionRequest implements PermissionRequest {
        private final WeakReference<InsideBusinessTerritoryFeature> weakTarget;

        private StartInsideBusinessTerritoryServicePermissionRequest(InsideBusinessTerritoryFeature target) {
            this.weakTarget = new WeakReference<InsideBusinessTerritoryFeature>(target);
        }

        @Override
        public void proceed() {
            InsideBusinessTerritoryFeature target = weakTarget.get();
            // If the fragment has already been collected, nothing happens and no finish callback
            // runs.
            if (target == null) return;
            target.requestPermissions(PERMISSION_STARTINSIDEBUSINESSTERRITORYSERVICE, REQUEST_STARTINSIDEBUSINESSTERRITORYSERVICE);
        }

        @Override
        public void cancel() {
            InsideBusinessTerritoryFeature target = weakTarget.get();
            if (target == null) return;
            // Cancelling ends like a denial, with setup finished as failed.
            target.onDenied();
        }
    }
}
