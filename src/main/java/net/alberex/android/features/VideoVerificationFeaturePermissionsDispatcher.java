/*
 * Gates the start of video verification behind the camera and external-storage permissions.
 * startVideoVerificationWithCheck starts the verification at once when both permissions are held,
 * and otherwise asks the platform for them under this class's request code. The platform's answer
 * must then be passed to onRequestPermissionsResult, which either starts the verification or calls
 * onDenied on the same target.
 */
package net.alberex.android.features;

import permissions.dispatcher.PermissionUtils;

final class VideoVerificationFeaturePermissionsDispatcher {
  /**
   * Request code that onRequestPermissionsResult matches; results carrying any other code are
   * ignored.
   */
  private static final int REQUEST_STARTVIDEOVERIFICATION = 3;

  private static final String[] PERMISSION_STARTVIDEOVERIFICATION = new String[] {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private VideoVerificationFeaturePermissionsDispatcher() {
  }

  static void startVideoVerificationWithCheck(VideoVerificationFeature target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_STARTVIDEOVERIFICATION)) {
      target.startVideoVerification();
    } else {
      target.requestPermissions(PERMISSION_STARTVIDEOVERIFICATION, REQUEST_STARTVIDEOVERIFICATION);
    }
  }

  static void onRequestPermissionsResult(VideoVerificationFeature target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_STARTVIDEOVERIFICATION:
        // Below target SDK 23 the grant array is not relied on: the held permissions are checked
        // directly, and a missing one counts as denied.
        if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_STARTVIDEOVERIFICATION)) {
          target.onDenied();
          return;
        }
        // verifyPermissions passes only when every entry in grantResults is a grant, so denying
        // either permission takes the denied path.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.startVideoVerification();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_STARTVIDEOVERIFICATION)) {
          target.onDenied();
        } else {
          target.onDenied();
        }
        break;
      default:
        break;
    }
  }
}
