/*
 * Runs startRecord only when both the audio-recording and the external-storage-write permissions
 * are held, and asks for them otherwise. Missing permissions are requested with code 0.
 * MainActivity forwards the answer to onRequestPermissionsResult, which starts recording only when
 * every permission was granted; a denial does nothing.
 */
package com.dalvivia.funnyvoice.main;

import android.Manifest;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher {
  private static final int REQUEST_STARTRECORD = 0;

  /**
   * The same two permissions that the annotation on startRecord lists.
   */
  private static final String[] PERMISSION_STARTRECORD = new String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

  private MainActivityPermissionsDispatcher() {
  }

  static void startRecordWithPermissionCheck(@NonNull MainActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTRECORD)) {
      target.startRecord();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_STARTRECORD, REQUEST_STARTRECORD);
    }
  }

  static void onRequestPermissionsResult(@NonNull MainActivity target, int requestCode,
      int[] grantResults) {
    // Other request codes are ignored, so results of the activity's other requests pass through
    // untouched.
    switch (requestCode) {
      case REQUEST_STARTRECORD:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.startRecord();
        }
        break;
      default:
        break;
    }
  }
}
